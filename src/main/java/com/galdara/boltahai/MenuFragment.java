/*
 * Drives the side navigation drawer. Its rows open screens in the hosting MainFragmentActivity,
 * its header shows the stored profile picture, name and mobile number, and a coupon field posts
 * codes to the server. The host must call setupDrawer once the view exists; until then
 * toggleDrawer does nothing and isDrawerOpen reports false. Taps on rows go through onClick, which
 * moves the highlight to the tapped row and then calls navigateTo with its view id. Every cast of
 * getActivity() assumes the host is a MainFragmentActivity.
 */
package com.galdara.boltahai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DeviceUtils;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.FontUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    private ActionBarDrawerToggle drawerToggle;
    private TextView taskRow;
    private TextView payoutRow;
    private TextView historyRow;
    private TextView supportRow;
    private TextView aboutRow;
    private TextView emailText;
    private TextView nameText;
    private ImageView profileImage;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private EditText couponEdit;
    /**
     * Gives access to stored user data and server URLs; it is created in onCreateView, so it is
     * null before the view is built.
     */
    AppPrefs settings;
    private View drawerView;
    private DrawerLayout drawerLayout;
    /**
     * Handler for the logout icon; it only shows the confirmation dialog.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogHelper.showLogoutConfirm(getActivity());
        }
    };
    /**
     * Tapping the profile header opens the settings screen and removes the highlight from every
     * menu row.
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
            mainFragmentActivity.showFragment(new SettingFragment(), true);
            deselectRows();
        }
    };

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private void deselectRows() {
        if (getActivity() != null) {
            taskRow.setSelected(false);
            payoutRow.setSelected(false);
            historyRow.setSelected(false);
            supportRow.setSelected(false);
            aboutRow.setSelected(false);
        }
    }


    /**
     * Shows the host's progress dialog and posts the code along with the user id and both tokens.
     * The response handler always clears the coupon field, and it dismisses the dialog only if the
     * fragment is still attached.
     */
    private void submitCoupon() {
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        // The field is sent as typed; the click handler only checks that it is not empty.
        String couponCode = couponEdit.getText().toString();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", settings.getUserId());
        params.put("code", couponCode);
        params.put("token", settings.getAccessToken());
        params.put("auth_token", settings.getAuthToken());

        ApiClient.getInstance(getActivity()).post(settings.getBaseUrl() + settings.getCouponUrl(), params,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String result) {
                        // After detachment getActivity() returns null, so the response is dropped
                        // without any dialog, but the field is still cleared below.
                        if (getActivity() != null) {
                            if (result != null) {
                                try {
                                    // JSON that fails to parse lands in the catch and is reported
                                    // the same way as a missing response.
                                    JSONObject resObject = new JSONObject(result);
                                    String status = resObject.optString("status");
                                    String message = resObject.optString("message");
                                    // Status "2" means the session has expired. For any other
                                    // status, a non-empty server message is shown as a toast; a
                                    // credited coupon ("1") also reloads the balance in the header.
                                    if (status.trim().equals("2")) {
                                        DialogHelper.showSessionExpired(getActivity());
                                    } else {
                                        if (!message.equals(""))
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        if (status.trim().equals("1"))
                                            ((MainFragmentActivity) getActivity()).loadUserData();
                                    }
                                } catch (Exception e) {
                                    DialogHelper.showNoInternetAlert(getActivity());
                                }
                            } else {
                                DialogHelper.showNoInternetAlert(getActivity());
                            }
                        }
                        couponEdit.setText("");
                        if (getActivity() != null) {
                            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                        }
                    }
                });

    }

    /**
     * If the fragment is detached, getActivity() is null, and the exception from calling through
     * it is swallowed.
     */
    @Override
    public void releaseResources() {
        try {
            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Maps a row's view id to a destination. Ids other than the five rows do nothing, and nothing
     * happens while the fragment is detached.
     */
    public void navigateTo(final int resId) {
        if (getActivity() != null) {
            switch (resId) {
                case R.id.row_task:
                    FrontPageFragment frontPageFragment = new FrontPageFragment();
                    // initialPage 0 opens the front page at its first page.
                    frontPageFragment.initialPage = 0;
                    ((MainFragmentActivity) getActivity()).showFragment(frontPageFragment, true);
                    break;
                case R.id.row_payout:
                    // The row is tapped inside the open drawer, so toggling closes it before a
                    // payout view is shown; no fragment is pushed for this row.
                    toggleDrawer();
                    MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
                    // The host's offer manager is created on first use and kept on the activity
                    // for later taps.
                    if(mainFragmentActivity.offerManager == null) {
                        mainFragmentActivity.offerManager = new RechargeManager();
                    }
                    // isDataAboveThreshold decides between the recharge view and the wallet view.
                    if(mainFragmentActivity.isDataAboveThreshold()) {
                        mainFragmentActivity.offerManager.showRecharge(mainFragmentActivity,null);
                    } else {
                        mainFragmentActivity.offerManager.showWallet(mainFragmentActivity,false);
                    }
                    break;
                case R.id.row_history:
                    ((MainFragmentActivity) getActivity()).showFragment(new HistoryFragment(), true);
                    break;
                case R.id.row_support:
                    ((MainFragmentActivity) getActivity()).showFragment(new HelpFragment(), true);
                    break;
                case R.id.row_about:
                    ((MainFragmentActivity) getActivity()).showFragment(new AboutUsFragment(), true);
                    break;
            }
        }

    }


    /**
     * layoutId is looked up in the activity, not in this fragment's view. Both the view it names
     * and drawerLayout are kept for toggleDrawer and isDrawerOpen.
     */
    public void setupDrawer(int layoutId, DrawerLayout drawerLayout) {
        if (getActivity() != null) {
            drawerView = getActivity().findViewById(layoutId);
            this.drawerLayout = drawerLayout;
            this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            // The same app-name string serves as both the open and the close accessibility
            // description.
            drawerToggle = new ActionBarDrawerToggle(
                    getActivity(), /* host Activity */
                    this.drawerLayout, /* DrawerLayout object */
                    R.string.app_name, /* "open drawer" description */
                    R.string.app_name /* "close drawer" description */
            ) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // The isAdded checks keep these callbacks from calling getActivity() once the
                    // fragment has been removed, when it would return null.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        DeviceUtils.hideKeyboard(getActivity());
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        DeviceUtils.hideKeyboard(getActivity());
                        // The header fields are refreshed on each open, so changes to the stored
                        // profile show without rebuilding the view.
                        if (profileImage != null) {
                            // A null, empty or whitespace-only URL falls back to the placeholder
                            // drawable. Otherwise the image loader fetches the URL with the
                            // options built in onViewCreated.
                            if (settings.getProfileImage() == null ||
                                    settings.getProfileImage().trim().length() <= 0 ||
                                    settings.getProfileImage().equals("")) {
                                profileImage.setImageResource(R.drawable.profile_pic);
                            } else {
                                ImageLoader.getInstance().displayImage(settings.getProfileImage(), profileImage, imageOptions);
                            }
                        }
                        // The field named emailText shows the stored mobile number.
                        emailText.setText(settings.getUserMobileNum());
                        nameText.setText(settings.getUserName());

                    }

                }
            };
            // syncState is posted to the layout's message queue, so it runs after the current
            // setup finishes rather than during it.
            this.drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
            this.drawerLayout.setDrawerListener(drawerToggle);
        }
    }


    /**
     * Does nothing until setupDrawer has stored the layout and the drawer view.
     */
    public void toggleDrawer() {
        if (drawerLayout != null && drawerView != null) {
            if (isDrawerOpen()) {
                drawerLayout.closeDrawer(drawerView);
            } else {
                drawerLayout.openDrawer(drawerView);
            }
        }
    }


    /**
     * Returns false before setupDrawer, because drawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }


    @Override
    public void onClick(View v) {
        // The tapped row becomes the only selected row before navigation; for the payout row the
        // highlight stays even though no fragment is shown.
        deselectRows();
        v.setSelected(true);
        navigateTo(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no container supplies layout parameters for the root
        // view.
        View rootView = inflater.inflate(R.layout.list, null);
        settings = new AppPrefs(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profileImage = (ImageView) view.findViewById(R.id.ivProfile);
        // Options for loading the profile image: the placeholder drawable and a 300 ms fade-in.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_pic)
                .showImageForEmptyUri(R.drawable.profile_pic)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .build();
        TextView webLink = (TextView) view.findViewById(R.id.copyright);
        webLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-website.example/"));
                startActivity(i);
            }
        });


        taskRow = (TextView) view.findViewById(R.id.row_task);
        payoutRow = (TextView) view.findViewById(R.id.row_payout);
        historyRow = (TextView) view.findViewById(R.id.row_history);
        supportRow = (TextView) view.findViewById(R.id.row_support);
        aboutRow = (TextView) view.findViewById(R.id.row_about);
        emailText = (TextView) view.findViewById(R.id.emailId);
        nameText = (TextView) view.findViewById(R.id.nameTV);
        RelativeLayout profileLayout = (RelativeLayout) view.findViewById(R.id.userDetailsRL);
        profileLayout.setOnClickListener(profileClickListener);
        ImageView logoutImg = (ImageView) view.findViewById(R.id.logoutIV);
        logoutImg.setOnClickListener(logoutClickListener);
        // The task row starts highlighted as the default screen.
        taskRow.setSelected(true);

        taskRow.setOnClickListener(this);
        payoutRow.setOnClickListener(this);
        historyRow.setOnClickListener(this);
        supportRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        FontUtils.setTextFont(taskRow, getActivity());
        FontUtils.setTextFont(payoutRow, getActivity());
        FontUtils.setTextFont(historyRow, getActivity());
        FontUtils.setTextFont(supportRow, getActivity());
        FontUtils.setTextFont(aboutRow, getActivity());
        couponEdit = (EditText) view.findViewById(R.id.couponET);
        TextView couponEnter = (TextView) view.findViewById(R.id.couponEnter);
        FontUtils.setTextFont(couponEnter, getActivity());
        FontUtils.setTextFont(couponEdit, getActivity());
        FontUtils.setTextFont(webLink, getActivity());

        couponEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected with a message; spaces count as input.
                if (!couponEdit.getText().toString().equals("")) {
                    submitCoupon();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_coupon_msg), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
