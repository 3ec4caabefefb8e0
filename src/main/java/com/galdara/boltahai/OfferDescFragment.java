/*
 * Shows one offer's details and runs the tracked install task for it, with task state shared
 * through AppPrefs. A caller sets the public offer field. onCreateView binds the views and picks
 * the currency format. onResume either shows a task-status dialog or fills the views from offer,
 * and for some offers it calls fetchOfferDetails to refresh offer from the server and redraw the
 * retention rows. A tap on install reaches startInstall. That method stores the selected campaign
 * in prefs, posts a "start" status, starts MyService and opens either the client tracking URL or
 * the store page. The selected status in prefs ("start", "complete", "fail" or empty) decides what
 * onResume shows on return, and submitTaskStatus reports a cancelled task and clears the tracking
 * and checking flags.
 */
package com.galdara.boltahai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DeviceUtils;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.utils.WebPageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Display the description of clicked offer ad
 * redirect to the offer page if not installed
 * otherwise notify the user that offer is already installed.
 */
public class OfferDescFragment extends BaseFragment {

    /**
     * Must be set before the fragment is shown; onResume leaves the screen when it is null.
     */
    public OfferData offer;
    /**
     * Set only when startInstall starts MyService. onResume and the in-progress dialog use it to
     * stop that service, and fall back to MyService.launchIntent when it is null.
     */
    public Intent serviceIntent = null;
    private TextView appNameText, appAmountText, appDescText, appRewardText,
            installButton, detailedInstructionText;
    private ImageView appImageView;
    private LinearLayout daysOffersLayout;
    private LinearLayout parentLayout;
    private ImageLoader imageLoader;
    /**
     * Built in onCreateView; the numbered steps that every instruction text begins with.
     */
    private String instructionHtml;
    private DisplayImageOptions displayOptions;
    private AppPrefs prefs;
    /**
     * True when the stored currency code is "mojo" in any case or is empty. It picks between "50
     * Mojo(s)" and "INR 50" style reward labels.
     */
    private boolean isMojoCurrency;
    /**
     * The only dialog onPause dismisses; the confirm dialog opened by installClickListener is not
     * stored here.
     */
    private Dialog activeDialog;
    /**
     * With a non-blank dialogText, a confirm dialog opens and only its OK button starts the
     * install. Otherwise the install starts at once, but only after details have loaded
     * (appDescText not empty).
     */
    View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (offer.dialogText != null && !offer.dialogText.trim().equals("")) {
                ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(), offer.dialogText);
                final Dialog dialog = (Dialog) dialogViews.get(0);
                final Button okButton = (Button) dialogViews.get(1);
                final Button cancelButton = (Button) dialogViews.get(2);
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setText(R.string.ok);
                cancelButton.setText(R.string.cancel);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInstall();
                        dialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                if (appDescText.getText().length() > 0) {
                    // The button is disabled for 5000 ms so repeated taps cannot start the install
                    // twice in a row.
                    view.setEnabled(false);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.setEnabled(true);
                            }
                        }
                    }, 5000);
                    ((MainFragmentActivity) getActivity()).showProgressDialog();
                    startInstall();
                }
            }
        }
    };
    String placeholder = new String();

    /**
     * Adds one retention row to daysOffersLayout, split 70:30 between the day text and the reward,
     * followed by a 2 px divider. With days "3", blank text and mojo "10" in mojo currency, the
     * row reads the try_app_for string, then "3" and the days string, with "10" and the mojos
     * string beside it.
     */
    private void addDayRow(String days, String text, String mojo) {
        LinearLayout dayLayout = new LinearLayout(getActivity());
        dayLayout.setOrientation(LinearLayout.HORIZONTAL);
        dayLayout.setWeightSum(100);
        dayLayout.setBackgroundResource(R.drawable.gray_white_bg);
        // A text-size dimension is used as the row's padding on all four sides.
        int paddingSize = (int) getResources().getDimension(R.dimen.abc_text_size_medium_material);
        dayLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        TextView dayTextView = new TextView(getActivity());
        if (text.trim().length() == 0) {
            dayTextView.setText(getString(R.string.try_app_for) + " " + days + " " + getString(R.string.days));
        } else {
            dayTextView.setText(text);
        }
        dayTextView.setTextColor(Color.BLACK);
        dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView mojoTextView = new TextView(getActivity());
        // The reward goes through Html.fromHtml, so markup in the server's mojo value is rendered.
        String mojoText = isMojoCurrency ? mojo + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + mojo;
        mojoTextView.setText(Html.fromHtml(mojoText));
        mojoTextView.setTextColor(Color.BLACK);
        mojoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mojoTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Width 0 with weights 70 and 30 out of a weight sum of 100 splits the row's width between
        // the two texts.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textParams.weight = 70;

        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rewardParams.weight = 30;
        dayLayout.addView(dayTextView, textParams);
        dayLayout.addView(mojoTextView, rewardParams);
        View divider = new View(getActivity());
        divider.setBackgroundResource(R.color.gray_b);
        daysOffersLayout.addView(dayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        daysOffersLayout.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
    }

    /**
     * Start the installation procedure by sending the user to relative
     * app link inside the  Android market of device.
     */
    private void startInstall() {
        // Does nothing when offer is null. An installed package gets a notice whose OK button goes
        // to FrontPageFragment; no tracking happens in that case.
        if (offer != null) {
            final boolean installed;
            installed = DeviceUtils.isPackageInstalled(offer.packageName, getActivity());
            if (installed) {
                ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(), getString(R.string.already_app_installed));
                activeDialog = (Dialog) dialogViews.get(0);
                Button okButton = (Button) dialogViews.get(1);
                okButton.setText(getString(R.string.ok));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainFragmentActivity) getActivity()).showFragment(new FrontPageFragment(), false);
                    }
                });
            } else {
                // The selection is stored only when no task is being tracked, so a running task
                // keeps its campaign. The tracking id below is still regenerated on every call.
                if (!prefs.isTracking()) {
                    prefs.setSelPackageName(offer.packageName);
                    prefs.setSelPackageCat(offer.category);
                    prefs.setSelCampId(offer.campaignKey);
                    // MyService completes the task once the app has been there this many seconds.
                    prefs.setSelPackageTime(offer.timeOpenedApp);
                    // An empty or non-numeric reward is stored as 0; the install goes on.
                    float reward = 0;
                    try {
                        reward = Float.parseFloat(offer.reward);
                    } catch (NumberFormatException ignored) {
                    }
                    prefs.setSelCampReward(reward);
                }
                // User id "42", campaign "c7" and a current time of 1000 ms give "42-c7-1000-"
                // followed by the mojo_clone_number string. The timestamp makes each start unique.
                String trackingUrl = prefs.getUserId() + "-" + offer.campaignKey + "-" + System.currentTimeMillis() + "-" + getString(R.string.mojo_clone_number);
                prefs.setSelTrackingUrl(trackingUrl);
                DeviceUtils.isNetworkAvailable(getActivity());
                String deviceName = Build.MANUFACTURER;
                String deviceModel = Build.MODEL;
                // the device's ANDROID_ID is sent as its id
                String imei = null;
                if (imei == null) {
                    imei = Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }

                String countryCode = "";
                if (countryCode == "" || countryCode.length() == 0) {
                    // The location sent is the country of the configuration locale, such as "US"
                    // for en_US. It is empty when the locale has no country.
                    countryCode = getActivity().getResources().getConfiguration().locale.getCountry();
                }

                // A LinkedHashMap keeps the parameters in the order they are put.
                Map postParam = new LinkedHashMap<>();

                postParam.put("deviceName", deviceName);
                postParam.put("deviceModel", deviceModel);
                postParam.put("imei", imei);
                postParam.put("userId", prefs.getUserId());
                postParam.put("campId", prefs.getSelCampId());
                postParam.put("location", countryCode);
                // Marks the campaign as started for this device and user on the server.
                postParam.put("status", "start");
                postParam.put("token", prefs.getAccessToken());
                postParam.put("auth_token", prefs.getAuthToken());
                postParam.put("data_type", "" + DeviceUtils.networkType);
                if (prefs.getSelTrackingUrl() != "") {
                    postParam.put("uniqueId", prefs.getSelTrackingUrl());
                }
                // The response is ignored, so the user is sent on to the offer without waiting for
                // the server.
                ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getRegisterDeviceUrl(), postParam, new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                    }
                });
                // With a client tracking URL, each {click_id} and [click_id] is replaced by the
                // tracking id and {google_aid} by the advertising id. For example,
                // "t?c={click_id}" becomes "t?c=42-c7-1000-…". web_link 1 opens the result in an
                // outside viewer; any other value loads it through WebPageLoader.
                if (offer.clientTrackingUrl.length() > 0) {
                    try {
                        // Both paths set the checking flag and start MyService before leaving the
                        // app; submitTaskStatus clears the flag later.
                        prefs.setChecking(true);
                        serviceIntent = new Intent(getActivity(), MyService.class);
                        getActivity().startService(serviceIntent);
                        String clientTracking = offer.clientTrackingUrl.replace("{click_id}", prefs.getSelTrackingUrl()).replace("[click_id]", prefs.getSelTrackingUrl()).replace("{google_aid}", prefs.getGoogleAdvertisementId());
                        Uri offerPage = Uri.parse(clientTracking);
                        if (offer.webLink == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, offerPage);
                            getActivity().startActivity(intent);
                        } else {
                            WebPageLoader.getInstance(getActivity()).loadUrl(clientTracking);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    prefs.setChecking(true);
                    serviceIntent = new Intent(getActivity(), MyService.class);
                    getActivity().startService(serviceIntent);
                    // Uses the stored package name. When tracking was already on, that is the
                    // earlier task's package and not this offer's.
                    Uri offerPage = Uri.parse("market://details?id=" + prefs.getSelPackageName());
                    try {
                        //open the page on google play to install the current
                        //app
                        Intent intent = new Intent(Intent.ACTION_VIEW, offerPage);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /*
    *fetch offer detail message from the server
     */
    private void fetchOfferDetails() {
        // The progress dialog is shown only while attached; the response handler dismisses it in
        // every outcome.
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).showProgressDialog();
        }

        Map postParams = new LinkedHashMap<>();
        postParams.put("token", prefs.getAccessToken());
        postParams.put("auth_token", prefs.getAuthToken());
        postParams.put("userId", prefs.getUserId());
        postParams.put("campId", offer.campaignKey);
        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getAboutUrl(), postParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // A null or empty response is treated as no connection.
                if (response != null && response.length() >= 1) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");
                        // Status "2" means the session expired and "1" means success. Any other
                        // status changes nothing except dismissing the progress dialog.
                        if (status.equals("2")) {
                            DialogHelper.showSessionExpired(getActivity());
                        } else if (status.equals("1")) {
                            String detailedText = jObject.getString("detailed_inst");
                            String retention = jObject.getString("retention");
                            offer.packageName = jObject.optString("packageName");
                            offer.clientTrackingUrl = jObject.optString("clientTrackingUrl");
                            // A missing or non-numeric category throws here. The catch below then
                            // skips every field and view update after this line.
                            offer.category = Integer.parseInt(jObject.optString("category"));
                            offer.campaignKey = jObject.optString("campaignKey");
                            offer.pageUrl = jObject.optString("pSUrl");
                            offer.shareText = jObject.optString("shareText");
                            // Only the string "1" enables retention; this choice decides whether
                            // day rows are drawn.
                            offer.hasRetention = retention.equals("1") ? true : false;
                            offer.retentionText = jObject.optString("retention_text");
                            offer.dialogText = jObject.optString("dialogText");
                            offer.appDesc = jObject.optString("appDesc");
                            offer.totalReward = jObject.optString("totalReward");
                            offer.appName = jObject.optString("appName");
                            offer.imageUrl = jObject.optString("imageUrl");
                            offer.reward = jObject.optString("reward");
                            offer.fileSize = jObject.optString("fileSize").trim();
                            offer.webLink = jObject.optInt("web_link");
                            offer.timeOpenedApp = jObject.optInt("timeOpenedApp");
                            // Read with getString, so a response without app_install_data throws,
                            // and the views keep their earlier text.
                            offer.appInstallData = jObject.getString("app_install_data");
                            offer.buttonText = jObject.optString("button_text");
                            offer.finalButtonText = jObject.optString("final_button_text");
                            // Day rows are drawn only for retention offers with non-empty detailed
                            // text. A literal backslash-n pair becomes a line break, so
                            // "Open\nPlay" turns into "Open<br>Play" under an other_details
                            // heading.
                            if (detailedText.length() > 0 && offer.hasRetention) {
                                detailedText = detailedText.replace("\\n", "<br>");
                                String otherDetails;
                                if (detailedText.trim().length() > 0) {
                                    otherDetails = "<br><br><big><b>" +
                                            getString(R.string.other_details) +
                                            "</b></big><br><br>" + detailedText;
                                    detailedText = otherDetails;
                                }
                                detailedInstructionText.setText(Html.fromHtml(instructionHtml + detailedText));
                                JSONArray retentionOffersArray = jObject.getJSONArray("retention_data");
                                // Keeps the first child as the header and drops the earlier rows,
                                // so a refetch does not add duplicates. With one child or none,
                                // nothing is removed.
                                if (daysOffersLayout.getChildCount() > 1) {
                                    View header = daysOffersLayout.getChildAt(0);
                                    daysOffersLayout.removeAllViews();
                                    daysOffersLayout.addView(header);
                                }
                                // One row for each retention_data entry. "day" and "mojo" are
                                // required (getString throws without them), while "text" may be
                                // missing and then falls back to the default wording.
                                for (int index = 0; index < retentionOffersArray.length(); index++) {
                                    //Loop to add multiple offers
                                    JSONObject offerObj = retentionOffersArray.getJSONObject(index);
                                    addDayRow(offerObj.getString("day"), offerObj.optString("text"), offerObj.getString("mojo"));
                                }
                            } else {
                                // Offers without retention, or with empty details, show only the
                                // numbered steps.
                                detailedInstructionText.setText(Html.fromHtml(instructionHtml));
                            }
                            appDescText.setText(offer.appDesc);
                            appNameText.setText(offer.appName.trim());
                            imageLoader.displayImage(offer.imageUrl, appImageView, displayOptions);
                            installButton.setText(Html.fromHtml(offer.finalButtonText));
                            appRewardText.setText(Html.fromHtml(isMojoCurrency ? offer.reward + " Mojo" : prefs.getCurrencyCode() + " " + offer.reward));
                            // When app_install_data is "1", the file size is added after the
                            // reward, as in "Earn 50 Mojos & 12 MB".
                            if (offer.appInstallData.equals("1")) {
                                appAmountText.setText(Html.fromHtml(getString(R.string.earn) + " " + (isMojoCurrency ? offer.totalReward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.totalReward) + " & " + offer.fileSize));
                            } else {
                                appAmountText.setText(Html.fromHtml(getString(R.string.earn) + " " + (isMojoCurrency ? offer.totalReward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.totalReward)));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure is only printed; views set before the failure keep
                        // their new values.
                        e.printStackTrace();
                    }

                } else {
                    DialogHelper.showNoInternetAlert(getActivity());
                }
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Submit the current task status to the server.
     */
    private void submitTaskStatus() {
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        // Flags are cleared locally before the request is sent, so a failed request still leaves
        // no task tracked.
        prefs.setTracking(false);
        prefs.setChecking(false);
        Map<String, String> postParams = new LinkedHashMap<>();

        postParams.put("userId", prefs.getUserId());
        postParams.put("token", prefs.getAccessToken());
        postParams.put("auth_token", prefs.getAuthToken());
        postParams.put("campId", prefs.getSelCampId());
        // The status read here is "fail" when called from the cancel button in onResume.
        postParams.put("status", prefs.getSelStatus());
        // The float reward becomes a string, so 5 is sent as "5.0".
        postParams.put("reward", "" + prefs.getSelCampReward());
        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getCompletedTaskUrl(), postParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Only a non-null response clears the status. After a null response "fail" stays
                // stored, and the next onResume shows the completion dialog.
                if (response != null) {

                    prefs.setSelStatus("");
                    prefs.setTracking(false);
                    prefs.setChecking(false);
                }
                // The screen may have been left or recreated before the answer came.
                if (getActivity() == null) {
                    // Returning early avoids using views and the activity after the fragment has
                    // been detached.
                    return;
                }
                //dismiss if any dialog is currently being active
                ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                if (offer == null) {
                    // Without an offer, nothing is left to show, so the screen is closed.
                    getActivity().onBackPressed();
                } else {
                    if (appNameText.getText().length() <= 0) {
                        // An empty name means details never loaded, so they are fetched now. The
                        // lines below redraw only the basic fields, and without displayOptions.
                        fetchOfferDetails();
                    }
                    detailedInstructionText.setText(Html.fromHtml(instructionHtml));
                    appNameText.setText(offer.appName.trim());
                    imageLoader.displayImage(offer.imageUrl, appImageView);
                    appRewardText.setText(Html.fromHtml(isMojoCurrency ? offer.reward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.reward));
                    appAmountText.setText(Html.fromHtml(getString(R.string.earn) + " " + (isMojoCurrency ? offer.totalReward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.totalReward)));
                }
            }
        });
    }

    @Override
    public void releaseResources() {
        // Called when the fragment is released. Exceptions are ignored, so a call made after
        // detaching, when there is no activity, does nothing.
        try {
            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ignored) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View offerDescView = inflater.inflate(R.layout.offer_desc_frag, null);
        ((MainFragmentActivity) getActivity()).hideHomeViews();
        // The step text always names the app from resources. Any detailed instructions are added
        // after it.
        instructionHtml =
                "1. Click the button to be redirected to download the app.<br>"
                        + "2. Install and open the app.<br>"
                        + "3. Return to <b>" + getString(R.string.app_name)
                        + "</b> to get credit for installing the app.";
        ((MainFragmentActivity) getActivity()).homeController.showBackButton();
        prefs = new AppPrefs(getActivity());
        // "MOJO" or an empty code gives true; a code such as "INR" gives false and prefixes
        // rewards with that code.
        isMojoCurrency = prefs.getCurrencyCode().equalsIgnoreCase("mojo") || prefs.getCurrencyCode().equals("") ? true : false;
        // The logo is shown while loading and for empty image URLs. Images are cached in memory
        // and on disk and drawn with a 300 px corner radius.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(300))
                .build();


        appRewardText = (TextView) offerDescView.findViewById(R.id.appRewardTV);
        appImageView = (ImageView) offerDescView.findViewById(R.id.appImageIV);
        installButton = (TextView) offerDescView.findViewById(R.id.installTV);
        installButton.setOnClickListener(installClickListener);
        daysOffersLayout = (LinearLayout) offerDescView.findViewById(R.id.daysOffersLL);
        appAmountText = (TextView) offerDescView.findViewById(R.id.appAmountTV);
        appNameText = (TextView) offerDescView.findViewById(R.id.appNameTV);
        appDescText = (TextView) offerDescView.findViewById(R.id.appDescTV);
        imageLoader = ImageLoader.getInstance();
        detailedInstructionText = (TextView) offerDescView.findViewById(R.id.detailedInstructionTV);
        parentLayout = (LinearLayout) offerDescView.findViewById(R.id.parentLL);
        detailedInstructionText.setText(Html.fromHtml(instructionHtml));
        // Removing a list from itself empties the shared static campaignList.
        AppPrefs.campaignList.removeAll(AppPrefs.campaignList);

        int actionBarHeight = ((MainFragmentActivity) getActivity()).getActionBarHeight();
        parentLayout.setPadding(0, 0, 0, actionBarHeight);
        return offerDescView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the tracked dialog on pause lets onResume rebuild it from the current status.
        if (activeDialog != null && activeDialog.isShowing()) {
            //dismiss the already opened dialog if any
            activeDialog.dismiss();
        }
    }

    /**
     * Display success or the failure messgae to the user after checking
     * the status of installed app.
     */
    @Override
    public void onResume() {
        // The selected status decides what is shown. With "start", the in-progress dialog opens.
        // With "complete" or "fail", the completion dialog opens and the views are filled. Any
        // other status stops a running service and leaves the screen, or just fills the views when
        // no service is known.
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideHomeViews();
        if (!"start".equals(prefs.getSelStatus())) {//no task in progress
            // This dialog cannot be cancelled. Its OK button clears the status and then goes back,
            // or shows FrontPageFragment when the back stack is empty.
            if ("complete".equals(prefs.getSelStatus()) || "fail".equals(prefs.getSelStatus())) {
                ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(),
                        getString(R.string.task_completed_inreview));
                final Dialog dialog = (Dialog) dialogViews.get(0);
                activeDialog = dialog;
                Button okButton = (Button) dialogViews.get(1);
                okButton.setText(getString(R.string.ok));
                dialog.setCancelable(false);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.setSelStatus("");
                        if (((MainFragmentActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getActivity().onBackPressed();
                        } else {
                            ((MainFragmentActivity) getActivity()).showFragment(new FrontPageFragment(), false);
                        }
                        dialog.dismiss();
                    }
                });
            } else if (serviceIntent != null) {
                //get rid of service
                getActivity().stopService(serviceIntent);
                // A service started from this screen with no status set is stopped, and the screen
                // is left without filling the views.
                getActivity().onBackPressed();
                return;
            } else if (MyService.launchIntent != null) {
                getActivity().stopService(MyService.launchIntent);
                getActivity().onBackPressed();
                return;
            }
            if (offer == null) {
                if (((MainFragmentActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                } else {
                    ((MainFragmentActivity) getActivity()).showFragment(new FrontPageFragment(), false);
                }
            } else {
                // Retention offers refetch their details so the day rows are current; offers from a
                // special campaign, a deal or a verify retry come with only a few fields.
                if (offer.hasRetention || offer.hasRetentionData || offer.special || offer.fromDeals || offer.needsVerify) {
                    fetchOfferDetails();
                }
                // The views are filled from the current offer straight away; a fetch started above
                // overwrites them when its response arrives.
                appDescText.setText(offer.appDesc);
                appNameText.setText(offer.appName.trim());
                imageLoader.displayImage(offer.imageUrl, appImageView, displayOptions);
                appRewardText.setText(Html.fromHtml(isMojoCurrency ? offer.reward + " Mojo" : prefs.getCurrencyCode() + " " + offer.reward));
                // Set as plain text here, while fetchOfferDetails sets the same text as HTML.
                installButton.setText(offer.finalButtonText);
                if (offer.appInstallData.equals("1")) {
                    appAmountText.setText(Html.fromHtml(getString(R.string.earn) + " " + (isMojoCurrency ? offer.totalReward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.totalReward) + " & " + offer.fileSize));
                } else {
                    appAmountText.setText(Html.fromHtml(getString(R.string.earn) + " " + (isMojoCurrency ? offer.totalReward + " " + getString(R.string.mojos) : prefs.getCurrencyCode() + " " + offer.totalReward)));
                }
            }
            return;
        }
        //start task

        ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(),
                getString(R.string.complete_current_task));
        // The status is still "start". OK only stops the service and leaves the status as it is,
        // so this dialog returns on the next resume. Cancel reports the task as failed.
        final Dialog dialog = (Dialog) dialogViews.get(0);
        activeDialog = dialog;
        Button okButton = (Button) dialogViews.get(1);
        Button cancelButton = (Button) dialogViews.get(2);
        cancelButton.setText(getString(R.string.cancel_task));
        okButton.setText(getString(R.string.ok));
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceIntent != null) {
                    getActivity().stopService(serviceIntent);
                } else if (MyService.launchIntent != null) {
                    getActivity().stopService(MyService.launchIntent);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (serviceIntent != null) {
                    getActivity().stopService(serviceIntent);
                } else if (MyService.launchIntent != null) {
                    getActivity().stopService(MyService.launchIntent);
                }
                // The status must be "fail" before submitTaskStatus runs, because that method
                // posts the stored status.
                prefs.setSelStatus("fail");
                submitTaskStatus();
            }
        });
    }
}
