/*
 * Shows the user's pending and ongoing offer tasks as a list loaded from the server, with one row
 * per task and one or more verify rows inside it. The first load is lazy: setMenuVisibility calls
 * refreshIfNeeded, which calls loadDeals. loadDeals posts the stored credentials and hands the
 * reply and this fragment to ResponseParser, then reads the public status, message and items
 * fields. Tapping Verify on an install row calls submitInstallDate or goes straight to
 * showRetryDialog, whose cancel button can call reportTaskStatus. Tapping Verify on a retention
 * day calls submitRetentionData. The needsRefresh flag is shared by these calls and decides
 * whether the next reload runs.
 */
package com.galdara.boltahai;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galdara.boltahai.utils.LogUtil;
import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.utils.ResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment3 extends BaseFragment {

    /**
     * The list and the message card take turns: loadDeals shows only the card when items is empty
     * and only the list otherwise.
     */
    private RecyclerView dealsList;
    private CardView messageCard;
    private TextView messageText;

    /**
     * Public and backed by the same items list, so code that changes that list and then calls
     * notifyDataSetChanged updates the screen.
     */
    public DealsAdapter adapter;
    public ArrayList<LinkedHashMap<String, Object>> items;

    /**
     * Read by loadDeals right after ResponseParser.parse, so the parser must fill these fields for
     * the branches there to work; submitRetentionData also overwrites message.
     */
    public String status;
    public String message;

    /**
     * Filled from a row's map when its install Verify button is tapped, and read later by
     * reportTaskStatus to open the offer screen for that same campaign.
     */
    private OfferData selectedCampaign;
    private DisplayImageOptions imageOptions;
    private AppPrefs prefs;
    /**
     * Set true after a verify or retry reply changes server state, and cleared once a reload is
     * started or the list loads with status "1"; refreshIfNeeded reloads only when it is true or
     * the list is empty.
     */
    private boolean needsRefresh;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // No parent is passed to inflate, so the fragment attaches the view itself and the root's
        // XML layout params are not applied.
        View v = inflater.inflate(R.layout.frag_deals, null);

        dealsList = (RecyclerView) v.findViewById(R.id.dealsRV);
        messageCard = (CardView) v.findViewById(R.id.msgCV);
        messageText = (TextView) v.findViewById(R.id.msgTV);

        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        dealsList.setLayoutManager(lm);

        Resources res = getResources();
        dealsList.setBackgroundColor(Color.WHITE);
        // The same button-inset dimension pads the left and top edges, and the right and bottom
        // get no padding.
        dealsList.setPadding((int)res.getDimension(R.dimen.abc_button_inset_vertical_material),(int) res.getDimension(R.dimen.abc_button_inset_vertical_material),0,0);
        // Created before the first setMenuVisibility call, because setMenuVisibility skips loading
        // while items is still null.
        items = new ArrayList<>();
        adapter = new DealsAdapter(items);
        dealsList.setAdapter(adapter);
        prefs = new AppPrefs(getActivity());

        // The logo stands in while an icon loads or when its URL is empty. Images are cached in
        // memory and on disk, and the RoundedBitmapDisplayer argument is a corner radius in
        // pixels, so small icons come out heavily rounded.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(300)).build();
        // The pager may have shown this tab before its view existed; it loads now.
        setMenuVisibility(isMenuVisible());

        return v;
    }

    @Override
    public void releaseResources() {

    }

    /**
     * Caches the row's child views so each bind skips findViewById. optionPanel is the container
     * that bindRow refills with verify rows on every bind.
     */
    public static class DealViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView installedDate;
        TextView appName;
        LinearLayout optionPanel;

        public DealViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.appIconIV);
            installedDate = (TextView) itemView.findViewById(R.id.installedDateTV);
            appName = (TextView) itemView.findViewById(R.id.appNameTV);
            optionPanel = (LinearLayout) itemView.findViewById(R.id.optionPanel);
        }
    }

    /**
     * A raw Adapter, so onBindViewHolder must cast its holder to DealViewHolder; this works
     * because inflateRow is the only place holders are created.
     */
    public class DealsAdapter extends RecyclerView.Adapter {
        ArrayList<LinkedHashMap<String,Object>> items;

        /**
         * Keeps the list reference it is given, not a copy, so getItemCount always follows the
         * fragment's items.
         */
        public DealsAdapter(ArrayList<LinkedHashMap<String, Object>> items){
            this.items=items;
        }

		@Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent,viewType);
        }

        public LinkedHashMap<String,Object> getItem(int pos){
            return items.get(pos);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((DealViewHolder)holder,position);
        }


        /**
         * Adds one verify row for a one-time install reward. When the currency code is "mojo" (in
         * any case) or empty, a coin icon appears and the code is not printed; for any other code
         * the code is printed before the reward.
         */
        private void bindSingleReward(final LinkedHashMap<String,Object> map,View convertView,DealViewHolder holder)
        {
            final TextView verifyButton=(TextView)convertView.findViewById(R.id.verifyBtn);
            final TextView amountInfo=(TextView)convertView.findViewById(R.id.amountInfoTV);
            if(prefs.getCurrencyCode().equalsIgnoreCase("mojo") || prefs.getCurrencyCode().equals("")){
                amountInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                amountInfo.setText(Html.fromHtml("<big> "+map.get("reward").toString()+" </big><small>Install</small>"));
            }
            else{
                amountInfo.setText(Html.fromHtml("<big>"+prefs.getCurrencyCode()+" "+map.get("reward").toString()+" </big><small>Install</small>"));
            }

            verifyButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            verifyButton.setText("Verify");
            verifyButton.setTextColor(Color.WHITE);
            verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabling the button for 3000 ms stops repeat taps from sending duplicate
                    // requests while one is still being handled.
                    verifyButton.setEnabled(false);

                    verifyButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyButton.setEnabled(true);
                        }
                    }, 3000);

                    // This snapshot of the row is what reportTaskStatus passes to
                    // OfferDescFragment. category and timeOpenedApp go through Integer.parseInt,
                    // so they must be numeric strings.
                    selectedCampaign = new OfferData();
                    selectedCampaign.campaignKey = map.get("campaignKey").toString();
                    selectedCampaign.appName = map.get("appName").toString();
                    selectedCampaign.category = Integer.parseInt(map.get("category").toString());
                    selectedCampaign.clientTrackingUrl = map.get("clientTrackingUrl").toString();
                    selectedCampaign.reward = map.get("reward").toString();
                    selectedCampaign.imageUrl = map.get("imageUrl").toString();
                    selectedCampaign.packageName = map.get("packageName").toString();
                    selectedCampaign.totalReward = map.get("totalReward").toString();
                    selectedCampaign.timeOpenedApp = Integer.parseInt(map.get("timeOpenedApp").toString());
                    selectedCampaign.needsVerify=true;
                    boolean isInstalled=DeviceUtils.isPackageInstalled(map.get("packageName").toString(), getActivity());

                    // These are the fields the report dialog uses when the retry dialog's cancel
                    // button acts as a report. missing_time is always midnight, and createDate is
                    // used for both date fields.
                    final LinkedHashMap<String,String> params=new LinkedHashMap<>();
                    params.put("id",map.get("campaignKey").toString());
                    params.put("app_name",map.get("appName").toString());
                    params.put("mojo", map.get("totalReward").toString());
                    params.put("missing_date",map.get("createDate").toString());
                    params.put("missing_time","00:00:00");
                    params.put("date",map.get("createDate").toString());

                    // When postBack is "1" no server check is made and the waiting dialog opens at
                    // once; any other value first asks the server through submitInstallDate.
                    if (map.get("postBack").equals("1")) {
                        // Only the not-installed wording mentions cancel, because for an installed
                        // app the cancel button becomes Report in showRetryDialog.
                        String message=isInstalled?"You have completed the offer and system is verifying it.We need to wait for maximum 72 hours.":"You have completed the offer and system is verifying it.We need to wait for maximum 72 hours. By Clicking cancel you can go and retry the app.";
                        showRetryDialog(message ,map.get("campaignKey").toString(),map.get("deviceTracId").toString(),isInstalled,params);
                    } else {
                        submitInstallDate(params,map.get("campaignKey").toString(), map.get("deviceTracId").toString(),map.get("packageName").toString(),isInstalled);
                    }
                }
            });
            // The row is attached only after it is fully set up; the click listener keeps map, so
            // a tap reads the values from the time of binding.
            holder.optionPanel.addView(convertView);
        }

        /**
         * A null day produces the summary install row, which has a check icon and totalMojo.
         * Otherwise the day object must have day, reward, status and isClaim, and a claimable day
         * also needs id. A missing key makes getString throw JSONException, which the caller
         * passes up to bindItem.
         */
        private void bindRetentionDay(final LinkedHashMap<String,Object> map,View convertView,DealViewHolder holder,final JSONObject day) throws JSONException
        {
            final TextView verifyButton=(TextView)convertView.findViewById(R.id.verifyBtn);
            final TextView amountInfo=(TextView)convertView.findViewById(R.id.amountInfoTV);

            if(day==null)
            {
                verifyButton.setBackgroundColor(Color.TRANSPARENT);
                verifyButton.setText("");
                verifyButton.setTextColor(Color.TRANSPARENT);
                verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_check_on, 0);
                amountInfo.setText(Html.fromHtml("<big> "+prefs.getCurrencyCode()+" "+map.get("totalMojo").toString()+" </big><small>Install</small>"));
                holder.optionPanel.addView(convertView);
            }
            else
            {
                final String dayValue=day.getString("day");
                final String reward=day.getString("reward");
                String dayStatus=day.getString("status");
                if(prefs.getCurrencyCode().equalsIgnoreCase("mojo") || prefs.getCurrencyCode().equals("")){
                    amountInfo.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                    amountInfo.setText(Html.fromHtml("<big> "+reward+" </big><small>keep "+dayValue+" days</small>"));
                }
                else
                {
                    amountInfo.setText(Html.fromHtml("<big>"+prefs.getCurrencyCode()+" "+reward+" </big><small>keep "+dayValue+" days</small>"));
                }

                // isClaim "1" means the day can be claimed now and gets a working Verify button;
                // any other value shows a status label and no listener.
                if(day.getString("isClaim").equals("1"))
                {
                    verifyButton.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                    verifyButton.setText("Verify");
                    verifyButton.setTextColor(Color.WHITE);
                    verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    verifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            try
                            {
                                verifyButton.setEnabled(false);

                                verifyButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        verifyButton.setEnabled(true);
                                    }
                                }, 3000);

                                // The array holds one {lastInstall, id} entry for this day. If
                                // building the entry throws, the empty array is still sent.
                                JSONArray jsonArray=new JSONArray();
                                String installDate=DeviceUtils.getInstallDate((String) map.get("packageName"), "yyyy-MM-dd", getActivity());

                                try
                                {
                                    JSONObject obj=new JSONObject();
                                    obj.put("lastInstall",installDate);
                                    obj.put("id",day.getString("id"));
                                    jsonArray.put(obj);
                                }
                                catch(Exception ex)
                                {

                                }

                                // The claim is sent before the app is launched, and the launch is
                                // attempted only if nothing above threw.
                                submitRetentionData(jsonArray, (String) map.get("campaignKey"));

                            }
                            catch(Exception ex)
                            {
                                LogUtil.logInfo(ex.getMessage());
                                // Returning here means a failure before submission also skips
                                // launching the app.
                                return;
                            }

                            try
                            {
                                // getLaunchIntentForPackage gives null when the package is not
                                // installed or has no launch activity; startActivity then throws,
                                // the empty catch absorbs it, and the tap only submits the claim.
                                Intent intent=getActivity().getPackageManager().getLaunchIntentForPackage((String) map.get("packageName"));
                                startActivity(intent);
                            }
                            catch(Exception ex)
                            {

                            }



                        }
                    });

                }
                else
                {

                    // Label mapping: "complete" shows a check icon, "start" shows Pending in blue,
                    // and every other status, including unknown ones, shows Failed in red.
                    if(dayStatus.equals("complete"))
                    {
                        verifyButton.setBackgroundColor(Color.TRANSPARENT);
                        verifyButton.setText("");
                        verifyButton.setTextColor(Color.TRANSPARENT);
                        verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_check_on, 0);
                    }
                    else if(dayStatus.equals("start"))
                    {
                        verifyButton.setBackgroundColor(Color.TRANSPARENT);
                        verifyButton.setText(Html.fromHtml("<small>Pending</small>"));
                        verifyButton.setTextColor(getResources().getColor(R.color.dark_blue));
                        verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    else
                    {
                        verifyButton.setBackgroundColor(Color.TRANSPARENT);
                        verifyButton.setText(Html.fromHtml("<small>Failed</small>"));
                        verifyButton.setTextColor(getResources().getColor(R.color.red));
                        verifyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }


                }
                holder.optionPanel.addView(convertView);
            }


        }

        /**
         * historyType "0" gives one install row. Any other value gives the summary row and then
         * one row per retention_data entry, so three retention days give four rows. retention_data
         * must already be a JSONArray, or the cast throws.
         */
        private void bindRow(LinkedHashMap<String,Object> map,DealViewHolder holder) throws JSONException
        {
            // attachToRoot is false so that the bind methods add each row to optionPanel
            // themselves, after it has been set up.
            View convertView=getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false);
            if(map.get("historyType").equals("0"))
            {
                bindSingleReward(map,convertView,holder);
            }
            else
            {
                // install row first, then one row per retention day
                bindRetentionDay(map,getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false),holder,null);
                JSONArray retentions=(JSONArray)map.get("retention_data");
                for(int i=0;i<retentions.length();i++)
                {
                    bindRetentionDay(map,getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false),holder,retentions.getJSONObject(i));
                }
            }
        }


        /**
         * viewType is ignored and every row uses custom_inprogress_row, so all holders are
         * DealViewHolder.
         */
        public DealViewHolder inflateRow(ViewGroup parent,int viewType)
        {
            View convertView=getActivity().getLayoutInflater().inflate(R.layout.custom_inprogress_row,parent,false);
            return new DealViewHolder(convertView);
        }


        public void bindItem(DealViewHolder holder, int position)
        {

            LinkedHashMap<String,Object> map=getItem(position);

            if(map!=null)
            {
                holder.appName.setText(map.get("appName").toString().trim());
                // The installed_on string is joined to createDate as it is, with no separator
                // added here.
                holder.installedDate.setText(getString(R.string.installed_on) + map.get("createDate"));
                // An icon is requested only for a non-blank URL, and only when the layout has an
                // icon view.
                if (holder.appIcon != null && map.get("imageUrl") != null && map.get("imageUrl").toString().trim().length() > 0) {
                    ImageLoader.getInstance().displayImage(map.get("imageUrl").toString(), holder.appIcon, imageOptions);
                }

                // Holders are recycled, so the option rows from an earlier bind must be removed
                // first, or the rows would pile up across scrolls.
                holder.optionPanel.removeAllViews();

                try
                {
                    // If an exception is thrown partway through, the rows added before it stay in
                    // the panel, and the error is only logged.
                    bindRow(map,holder);
                }
                catch(Exception ex)
                {
                    LogUtil.logInfo(ex.getMessage());
                }
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Asks the server to let the user try the campaign again. Status "2" means the session
     * expired, "1" opens the offer screen for selectedCampaign, and any other value shows the
     * server message. Every reply that parses triggers a reload.
     */
    private void reportTaskStatus(String campId,String deviceTracId) {
        if(getActivity()!=null)
        {
            ((MainFragmentActivity) getActivity()).showProgressDialog();
        }

        // Every request in this class starts with the same three credentials from AppPrefs, and
        // each adds its own fields after them.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("token", prefs.getAccessToken());
        params.put("auth_token", prefs.getAuthToken());
        params.put("campId", campId);
        params.put("id", deviceTracId);

        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl()+ prefs.getEarningTryAgainUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (getActivity()!=null && response != null) {
                    try
                    {
                        JSONObject jObject=new JSONObject(response);
                        String status=jObject.getString("status");
                        String message=jObject.getString("message");

                        if(status.equals("2"))
                        {
                            DialogHelper.showSessionExpired(getActivity());
                        }
                        else if(status.equals("1"))
                        {
                            OfferDescFragment fragment=new OfferDescFragment();
                            fragment.offer=selectedCampaign;
                            ((MainFragmentActivity)getActivity()).showFragment(fragment, true);
                        }
                        else
                        {
                            DialogHelper.showMessage(getActivity(), message, false);
                        }

                        // The list is reloaded for every parsed status, because the retry request
                        // may have moved the task off the pending list.
                        needsRefresh=true;
                        loadDeals();

                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                    }
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                } else if (getActivity() != null) {
                    // A failed request has no reply; the progress dialog still closes.
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Reports whether the app is installed and when, so the server can judge the install claim.
     * Status "1" means the install was found and "3" means the offer was not completed; both show
     * the retry dialog with a different message and then reload.
     */
    private void submitInstallDate(final LinkedHashMap<String,String> params, final String campId, final String deviceTracId, final String packageName, final boolean isInstalled) {
        ((MainFragmentActivity) getActivity()).showProgressDialog();

        String appInstallDate = DeviceUtils.getInstallDate(packageName, "yyyy-MM-dd", getActivity());
        // An install date that cannot be found is sent as an empty string, so the request always
        // carries appInstalledDate.
        if (appInstallDate == null) {
            appInstallDate = "";
        }

        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("userId", prefs.getUserId());
        parameters.put("token", prefs.getAccessToken());
        parameters.put("auth_token", prefs.getAuthToken());
        parameters.put("campId", campId);
        parameters.put("appInstalledDate", appInstallDate);
        // The installed flag goes out as "1" or "0", and the same flag later decides whether the
        // retry dialog offers Report or Try Again.
        parameters.put("isAppInstalled", (isInstalled?"1":"0"));

        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getEarningCheckUrl(), parameters, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (getActivity() != null && response != null) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");
                        String message = jObject.getString("message");

                        if (status.equals("2")) {
                            DialogHelper.showSessionExpired(getActivity());
                        } else if (status.equals("1")) {
                            showRetryDialog("Your installation has been found and we are verifying it.", campId, deviceTracId,isInstalled,params);
                            needsRefresh = true;
                            loadDeals();
                        }
                        else if (status.equals("3")) {
                            showRetryDialog("It seems you could not complete the offer. You can try again.", campId, deviceTracId,isInstalled,params);
                            needsRefresh = true;
                            loadDeals();
                        }

                        else {
                            DialogHelper.showMessage(getActivity(), message, false);
                        }
                        // The flag is set again here, after the branches, so even an unexpected
                        // status marks the list for reload the next time the tab is shown.
                        needsRefresh=true;

                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                    }
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                } else if (getActivity() != null) {
                    // A failed request has no reply; the progress dialog still closes.
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sends a retention-day claim; rArray is the JSON text of the array built in bindRetentionDay.
     * No progress dialog is shown, and a null reply is ignored silently.
     */
    private void submitRetentionData(final JSONArray jsonArray,String campId) {


        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("token", prefs.getAccessToken());
        params.put("auth_token", prefs.getAuthToken());
        params.put("campId", campId);
        params.put("rArray", jsonArray.toString());



        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl()+ prefs.getRetentionManualUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (response != null && getActivity()!=null) {
                    try
                    {
                        JSONObject jObject=new JSONObject(response);
                        String status=jObject.getString("status");
                        // Assigns the fragment's message field rather than a local, and loadDeals
                        // reads that field after its own parse.
                        message=jObject.getString("message");

                        if(status.equals("2"))
                        {
                            DialogHelper.showSessionExpired(getActivity());
                        }
                        else if(status.equals("1"))
                        {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            needsRefresh=false;

                            if (!needsRefresh || items.size()<1) {
                                loadDeals();
                            }

                        }
                        else {
                            // Unlike the other calls, this message dialog is shown with true as
                            // its last argument.
                            DialogHelper.showMessage(getActivity(), message, true);
                        }
                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * DialogHelper.showHtmlAlert must return the dialog at index 0, the OK button at index 1 and
     * the cancel button at index 2; if it returns null, no buttons are wired.
     */
    private void showRetryDialog(String message, final String campId, final String deviceTracId, final boolean isReport, final LinkedHashMap<String,String> params) {
        if(getActivity()!=null){
            ArrayList<Object> objects = DialogHelper.showHtmlAlert(getActivity(), message);

            if(objects != null){

                final Dialog customDialog =(Dialog) objects.get(0);

                Button cancelButton=(Button)objects.get(2);
                cancelButton.setText(getString(R.string.cancel_retry));
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setEms(7);
                // isReport carries the installed flag. For an installed app cancel opens the
                // report dialog with the prepared params; otherwise it asks the server for a
                // retry.
                if(isReport){
                    cancelButton.setText(R.string.report);
                }

                Button okButton=(Button)objects.get(1);
                okButton.setText(getString(R.string.will_wait));
                okButton.setEms(7);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        if (isReport) {
                            DialogHelper.showReportDialog(getActivity(), params, false);
                        } else {
                            reportTaskStatus(campId, deviceTracId);
                        }

                        // The dialog closes after the cancel action starts; both follow-up actions
                        // run on their own.
                        customDialog.dismiss();

                    }
                });


                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        customDialog.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Reloads when a reply has flagged the list or it is still empty. The flag is cleared before
     * the asynchronous load starts, so further visibility changes while it runs do not load again
     * unless the list is empty.
     */
    private void refreshIfNeeded() {
        if (needsRefresh || items.size()<1) {
            needsRefresh=false;
            loadDeals();
        }
    }

    /**
     * Fetches the pending list, shows a progress dialog until the reply, then picks between the
     * list and the empty message. A "1" status clears needsRefresh, "2" shows session expiry, and
     * any other status shows the server message.
     */
    private void loadDeals() {
        ((MainFragmentActivity) getActivity()).showProgressDialog();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("token", prefs.getAccessToken());
        params.put("auth_token", prefs.getAuthToken());

        ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl()+ prefs.getEarningPendingUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Parsing runs even when the fragment has no activity; the view updates below
                // happen only while one is attached.
                boolean success= new ResponseParser().parse(getActivity(), response, DealsFragment3.this);

                if(getActivity()!=null)
                {
                    if(success)
                    {
                        if(status.equals("2"))
                        {
                            DialogHelper.showSessionExpired(getActivity());
                        }
                        else if(status.equals("1"))
                        {
                            needsRefresh=false;
                        }
                        else
                        {
                            DialogHelper.showMessage(getActivity(), message, false);
                        }
                    }
                    else if(getActivity()!=null && message!=null && message.trim().length()>0)
                    {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                    if (items.size() == 0) {
                        messageCard.setVisibility(View.VISIBLE);
                        messageText.setText("You don't have any pending or on-going tasks.");
                        dealsList.setVisibility(View.GONE);
                    }
                    else{
                        messageCard.setVisibility(View.GONE);
                        dealsList.setVisibility(View.VISIBLE);
                    }

                    // Runs for every reply while an activity is attached, so the rows are rebuilt
                    // even after an error dialog.
                    adapter.notifyDataSetChanged();
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();

                }
            }
        });
    }


    /**
     * Visibility of the fragment in its pager is signalled here, and that triggers the lazy first
     * load; onCreateView loads only when the tab was shown before its view existed.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // items is null until onCreateView runs, so a visibility call before then does nothing;
        // the call made in onCreateView covers that case.
        if (visible && items != null) {
            refreshIfNeeded();
            // The parent must be a FrontPageFragment or the cast throws. When this tab becomes
            // visible, the other offers view of the parent's newTab is hidden.
            FrontPageFragment fPage=(FrontPageFragment)getParentFragment();
            if(fPage!=null && fPage.newTab!=null && fPage.newTab.otherOffersView!=null)
            {
                fPage.newTab.otherOffersView.setVisibility(View.GONE);
            }
            // Rebinding on every show rebuilds the option rows, so verify buttons disabled by an
            // earlier tap are recreated in their enabled state.
            adapter.notifyDataSetChanged();
        }

    }
}
