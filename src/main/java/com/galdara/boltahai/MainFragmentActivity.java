/*
 * Hosts the app's main screen: it swaps content fragments into the frame container, drives a
 * drawer menu, a three-button floating action menu and the balance text views, and routes back
 * presses and activity results. onCreate picks the first screen (a restored one, a routed one or
 * the front page), posts a user-data request and fills the balance views from AppPrefs. The
 * account and version check runs only when a message reaches the static RefreshHandler, and it
 * needs a LocationHelper to exist already; a call made while none exists only builds one. Static
 * flags shared with other screens steer back navigation and the update dialogs.
 */
package com.galdara.boltahai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.DataUsageManager;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AdConfig;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DeviceUtils;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.FragmentRouter;
import com.galdara.boltahai.utils.LocationHelper;
import com.galdara.boltahai.utils.MainMenuController;
import com.galdara.boltahai.utils.ResponseParser;
import com.galdara.boltahai.utils.WebPageLoader;
import com.galdara.boltahai.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragmentActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the most recently created activity.
     */
    public static MainFragmentActivity instance;
    /**
     * onBackPressed reads these three flags in the order history, task, web view to choose which
     * fragment type to cast the top back stack entry to; with hasBackStack set and none of them
     * true, a back press does nothing.
     */
    public static boolean isHistoryWebShown = false;
    public static boolean isTaskWebShown = false;
    public static boolean isWebViewShown = false;
    /**
     * True between onPause and the next onResume.
     */
    public static boolean paused = false;
    public static boolean flagD = false;
    public static boolean hasBackStack = false;
    /**
     * onCreate sets this to true; onCreateOptionsMenu inflates menu_main only while it is set.
     */
    public static boolean optionsMenuEnabled = false;
    /**
     * Set when the user taps Continue on the optional update dialog. It then blocks both the
     * optional and the forced dialog that checkVersionStatus would show, for as long as the class
     * stays loaded, since it is static.
     */
    public static boolean updateDismissed = false;
    /**
     * When set, onCreate shows the front page instead of the router's fragment, unless a fragment
     * was restored from saved state.
     */
    public static boolean preferFirstFragment = false;
    // Set by the rating dialog's "Later" or "No"; while set, the payout screens stop asking for a rating.
    public static boolean ratingPromptDisabled = false;
    private static final String unusedTag = null;
    /**
     * Taken from the launching Intent's "isFirstTime" extra; it keeps its default of false when
     * the extra is absent.
     */
    public boolean isFirstTime;
    public PagerSlidingTabStrip slidingTabs, secondaryTabs;
    /**
     * Created lazily on the first tap of the offers or video button; onActivityResult forwards
     * request codes 1000 to 1003 to it.
     */
    public RechargeManager offerManager;
    /**
     * Handles all three floating buttons. The main button opens or closes the small menu; the two
     * sub-buttons open a payout screen when the balance reaches the minimum recharge, and the
     * wallet otherwise.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Disabling the tapped button for 1000 ms swallows repeated taps, which would
            // otherwise start the open and close animation chains over each other.
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setEnabled(true);
                    }
                }
            }, 1000);
            if (view == mainFab) {
                // offersFab being visible means the menu is open. Opening shows offersFab at once;
                // its animation end, handled in setupFabs, then reveals videoFab. Closing starts
                // the hide chain, and the listener finishes it and restores the plus icon.
                if (offersFab.getVisibility() == View.VISIBLE) {
                    videoFab.startAnimation(hideMainFabAnim);
                } else {
                    offersFab.startAnimation(showMainFabAnim);
                    offersFab.setVisibility(View.VISIBLE);
                    mainFab.startAnimation(rotateAnim);
                    mainFab.setImageResource(R.drawable.cross);
                }

            } else if (view == offersFab) {
                if (offerManager == null) {
                    offerManager = new RechargeManager();
                }
                // Example: a balance string "Rs 45.5" with a minimum recharge of 50 gives 45.5 <
                // 50, so the wallet opens instead of the recharge screen.
                if (isDataAboveThreshold()) {
                    offerManager.showRecharge(MainFragmentActivity.this, null);
                } else {
                    offerManager.showWallet(MainFragmentActivity.this, false);
                }
            } else if (view == videoFab) {
                if (offerManager == null) {
                    offerManager = new RechargeManager();
                }
                if (isDataAboveThreshold()) {
                    offerManager.showOtherPayouts(MainFragmentActivity.this);
                } else {
                    offerManager.showWallet(MainFragmentActivity.this, false);
                }
            }

        }
    };
    /**
     * Closes the drawer, then shows page index 2 of the front page pager. If another screen is
     * visible, a new FrontPageFragment is pushed that opens on that page.
     */
    View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerFragment.isDrawerOpen()) {
                drawerFragment.toggleDrawer();
            }
            BaseFragment f = (BaseFragment) getCurrentFragment();
            if (f.getClass().equals(FrontPageFragment.class)) {
                // Index 2 exists only when the adapter holds at least three pages, hence the count
                // > 2 check.
                if (FrontPageFragment.pager != null && FrontPageFragment.pager.getAdapter().getCount() > 2) {
                    FrontPageFragment.pager.setCurrentItem(2);
                }
            } else {
                FrontPageFragment frontPage = new FrontPageFragment();
                frontPage.initialPage = 2;
                showFragment(frontPage, true);
            }
        }
    };
    public MenuFragment drawerFragment;
    public MainMenuController homeController;
    public boolean isStarted, isInitDone;
    /**
     * Passed to the video and survey requests below. Of its three callbacks only the Intent one
     * has a body, and it starts that Intent from this activity.
     */
    com.fyber.h.d fyberListener = new com.fyber.h.d() {

        @Override
        public void a(Intent i) {
            startActivity(i);

        }

        @Override
        public void a(com.fyber.h.e error) {

        }

        @Override
        public void a(com.fyber.ads.b_2 adFormat) {

        }
    };
    String pendingTitle = null;
    private FloatingActionButton mainFab, offersFab, videoFab;
    private CoordinatorLayout mainContent;
    private AppBarLayout appBarLayout;
    /**
     * Captured in onCreate from the app bar's target elevation, so the offset listener can restore
     * it after flattening the bar.
     */
    private float appBarElevation;
    private AppPrefs prefs;
    /**
     * Supplies the sponsor app id and the secret key that the offer methods below pass on.
     */
    private AdConfig sessionHelper;
    private boolean stateSaved;
    /**
     * Set by showFragment and onCreate. getCurrentFragment does not read it; it asks the fragment
     * manager instead.
     */
    private Fragment currentFragment;
    private LocationHelper locationHelper;
    private FrontPageFragment defaultFragment;
    private Animation showMainFabAnim, showSubFabAnim, hideSubFabAnim,
            hideMainFabAnim, rotateAnim;
    private TextView balanceText, dataBalanceText, referText;
    /**
     * Built once by showProgressDialog and reused after that.
     */
    private Dialog progressDialog;

    /**
     * Returns the handler that the latest onCreate made, or null before any onCreate has run.
     * Sending it any message runs checkVersionStatus.
     */
    public static RefreshHandler getHandler() {
        return handler;
    }

    /**
     * Replaced on each onCreate, so messages reach the newest activity instance.
     */
    static RefreshHandler handler;

    /**
     * Loads the five animations and wires one shared listener that chains them. It also sets the
     * margins and click listeners. It must run after onCreate has assigned appBarLayout, because
     * it ends by attaching the offset listener.
     */
    private void setupFabs() {
        showMainFabAnim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
        showSubFabAnim = AnimationUtils.loadAnimation(this, R.anim.start_anim);
        hideSubFabAnim = AnimationUtils.loadAnimation(this, R.anim.close_anim);
        hideMainFabAnim = AnimationUtils.loadAnimation(this, R.anim.close_anim);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        Animation.AnimationListener animListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The listener tells the animations apart by identity. Opening: the end of
            // showMainFabAnim starts showSubFabAnim on videoFab. Closing: the end of
            // hideMainFabAnim hides videoFab and animates offersFab out; the end of hideSubFabAnim
            // hides offersFab and turns the main icon back to a plus. The ends of showSubFabAnim
            // and rotateAnim do nothing.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == showMainFabAnim) {
                    videoFab.startAnimation(showSubFabAnim);
                    videoFab.setVisibility(View.VISIBLE);
                } else if (animation == hideMainFabAnim) {
                    offersFab.startAnimation(hideSubFabAnim);
                    videoFab.setVisibility(View.GONE);
                } else if (animation == hideSubFabAnim) {
                    offersFab.setVisibility(View.GONE);
                    mainFab.startAnimation(rotateAnim);
                    mainFab.setImageResource(R.drawable.plus);
                }

            }
        };
        showMainFabAnim.setAnimationListener(animListener);
        showSubFabAnim.setAnimationListener(animListener);
        hideSubFabAnim.setAnimationListener(animListener);
        hideMainFabAnim.setAnimationListener(animListener);
        rotateAnim.setAnimationListener(animListener);
        mainFab = (FloatingActionButton) findViewById(R.id.fab);
        offersFab = (FloatingActionButton) findViewById(R.id.fab1);
        videoFab = (FloatingActionButton) findViewById(R.id.fab2);
        // On API 21 and up, the main button gets the same margin on every side and offersFab gets
        // only a top margin. Below 21, both get a top margin of -20 pixels, and their params are
        // set back on the views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float pad = getResources().getDimension(R.dimen.abc_button_padding_horizontal_material);
            int padding = DeviceUtils.dpToPx(this, pad);
            MarginLayoutParams mainFabParams = (MarginLayoutParams) mainFab.getLayoutParams();
            mainFabParams.setMargins(padding, padding, padding, padding);
            MarginLayoutParams offersFabParams = (MarginLayoutParams) offersFab.getLayoutParams();
            offersFabParams.setMargins(0, padding, 0, 0);
        } else {
            MarginLayoutParams mainFabParams = (MarginLayoutParams) mainFab.getLayoutParams();
            MarginLayoutParams offersFabParams = (MarginLayoutParams) offersFab.getLayoutParams();
            mainFabParams.setMargins(0, -20, 0, 0);
            offersFabParams.setMargins(0, -20, 0, 0);
            mainFab.setLayoutParams(mainFabParams);
            offersFab.setLayoutParams(offersFabParams);
        }
        mainFab.setOnClickListener(fabClickListener);
        offersFab.setOnClickListener(fabClickListener);
        videoFab.setOnClickListener(fabClickListener);
        setupAppBarListener();

    }

    /**
     * Waits 4000 ms on the tab strip's message queue, then builds the LocationHelper that
     * checkVersionStatus needs before it will send a request.
     */
    private void scheduleDelayedDialog() {
        slidingTabs.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Not after the activity is gone, nor over a helper checkVersionStatus made.
                if (locationHelper == null && !isFinishing() && !isChangingConfigurations()) {
                    locationHelper = new LocationHelper(MainFragmentActivity.this);
                }
            }
        }, 4000);
    }

    /**
     * Shows a non-cancelable alert with a single OK button that opens the app's store listing.
     * showHtmlAlert returns the dialog at index 0 and its first button at index 1.
     */
    private void showNewVersionDialog() {
        ArrayList<Object> objects = DialogHelper.showHtmlAlert(this, getString(R.string.app_newversion_avail));
        final Dialog dialog = (Dialog) objects.get(0);
        Button singleBtn = (Button) objects.get(1);
        singleBtn.setText(getString(R.string.ok));
        dialog.setCancelable(false);
        singleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri.parse("http://app.example/");
                Uri uri = null;
                if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                    uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.galdara.boltahai");
                } else {
                    uri = Uri.parse("market://details?id=" + getPackageName());
                }
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(rateIntent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true when any network whose type name is WIFI, MOBILE or Cellular (case ignored)
     * reports connected. Other types are not counted, so a device with only an ethernet link
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        boolean isWifi = false, isMob = false;
        for (NetworkInfo finfo : info) {
            if (finfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (finfo.isConnected()) {
                    isWifi = true;
                }
            } else if (finfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (finfo.isConnected()) {
                    isMob = true;
                }
            } else if (finfo.getTypeName().equalsIgnoreCase("Cellular")) {
                if (finfo.isConnected()) {
                    isMob = true;
                }
            }
        }
        return isWifi || isMob;
    }

    private void setupAppBarListener() {
        // Runs on every vertical offset change, so the elevation follows whichever fragment is
        // visible at that moment.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // These screens draw their own header, so the app bar stays flat
                if (getCurrentFragment().getClass() != TabbedFragment.class
                        && getCurrentFragment().getClass() != ReferralFragment.class) {
                    ViewCompat.setElevation(appBarLayout, appBarElevation);
                } else {
                    ViewCompat.setElevation(appBarLayout, 0);
                }
            }
        });
    }

    /**
     * Posts the device id and location fields to the security URL. The response's "status" decides
     * what follows: "2" shows the blocked-user dialog; "1" starts DataUsageManager, stores the
     * server version and compares it with the installed versionCode. Any other status, an empty
     * response or any exception while parsing leads to nothing.
     */
    private void checkVersionStatus() {
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> requestMap = new LinkedHashMap<String, String>();
        // While no helper exists, this call only creates one and sends nothing; a later message to
        // the handler sends the request.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(MainFragmentActivity.this);
        } else {
            requestMap.put("imei", locationHelper.getDeviceId());
            requestMap.put("country", locationHelper.getCountry());
            requestMap.put("state", locationHelper.getAdminArea());
            requestMap.put("city", locationHelper.getLocality());
            requestMap.put("mobile", locationHelper.getPendingValue());
            ApiClient appClient = ApiClient.getInstance(this);
            appClient.post(prefs.getBaseUrl()
                    + prefs.getAppSecurityUrl(), requestMap, new ResponseHandler() {

                @Override
                public void onResponse(String response) {
                    if (response == null || response.trim().length() <= 0) {
                    } else {
                        try {
                            JSONObject reader = new JSONObject(response);
                            String status = reader.getString("status");
                            if (status.equals("2")) {
                                DialogHelper.showBlockedUserDialog(MainFragmentActivity.this);

                            } else if (status.equals("1")) {
                                DataUsageManager.start(MainFragmentActivity.this);
                                PackageManager manager = getPackageManager();
                                PackageInfo info = manager.getPackageInfo(
                                        getPackageName(), 0);
                                int currentVersion = info.versionCode;
                                int forceUpdate;
                                int availableVersion;
                                forceUpdate = reader.getInt("force");
                                availableVersion = reader.getInt("version");
                                // The server version is stored before the comparison so that
                                // onResume can repeat the check later without a request. Example:
                                // installed 12 and server 14 with force 0 gives the optional
                                // dialog; with any other force value it gives the forced one.
                                prefs.setServerVersion(availableVersion);
                                if (currentVersion < prefs.getServerVersion()) {
                                    // The forced branch below also checks updateDismissed, so
                                    // after one Continue tap neither dialog appears again.
                                    if (forceUpdate == 0 && !updateDismissed) {
                                        ArrayList<Object> objects = DialogHelper.showHtmlAlert(MainFragmentActivity.this, getString(R.string.new_version_update));
                                        final Dialog dialog = (Dialog) objects.get(0);
                                        Button positiveBtn = (Button) objects.get(1);
                                        Button negativeBtn = (Button) objects.get(2);
                                        negativeBtn.setText(getString(R.string.continue_txt));
                                        positiveBtn.setText(getString(R.string.ok));
                                        negativeBtn.setVisibility(View.VISIBLE);
                                        positiveBtn.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                Uri.parse("https://app.example/");
                                                Uri uri = null;
                                                if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                                    uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.galdara.boltahai");
                                                } else {
                                                    uri = Uri.parse("market://details?id=" + getPackageName());
                                                }
                                                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(rateIntent);
                                                dialog.dismiss();
                                            }
                                        });
                                        negativeBtn.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                updateDismissed = true;
                                                dialog.dismiss();
                                            }
                                        });

                                    } else if (!updateDismissed) {
                                        // Persisting the force flag makes onResume show the
                                        // blocking dialog on every resume while the installed
                                        // versionCode stays below the stored server version.
                                        prefs.setForceUpdate(true);
                                        showNewVersionDialog();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            });
        }
    }

    /**
     * Only referText is null-checked; the three views are found together in onCreate. Total data
     * gets an "MB" suffix, so "250" shows as 250MB, and the balance and referral strings are
     * rendered as HTML.
     */
    public void updateBalanceViews() {
        if (referText != null) {
            referText.setText(Html.fromHtml(prefs.getReferralReward()));
            dataBalanceText.setText(prefs.getTotalData() + "MB");
            balanceText.setText(Html.fromHtml(prefs.getUserBalance()));
        }
    }

    /**
     * Resets the scroll offsets when a front page is visible, then replaces the frame content and
     * pushes a back stack entry. It also closes the drawer and hides the keyboard.
     */
    public void showFragment(Fragment f, boolean allowState) {
        currentFragment = f;
        if (getCurrentFragment().getClass() == FrontPageFragment.class) {
            adjustScrollBehavior();
        }
        FragmentManager fm = getSupportFragmentManager();
        // The tag and the back stack name are both the class name. onBackPressed finds the top
        // fragment by passing the top entry's name as a tag, so the two must stay equal.
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a transaction
        // may be lost if the activity is restored.
        fm.beginTransaction().replace(R.id.frame, f, f.getClass().getName()).addToBackStack(f.getClass().getName()).commitAllowingStateLoss();
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.toggleDrawer();
        }
        DeviceUtils.hideKeyboard(this);
    }

    /**
     * Returns false only for ids it does not know, so onOptionsItemSelected can fall back to the
     * superclass. The T&C and privacy items open a TaskWebFragment at a URL from prefs, and any
     * exception there is dropped.
     */
    public boolean handleMenuItem(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_tnc:
                try {
                    TaskWebFragment w = new TaskWebFragment();
                    w.hasInitialUrl = true;
                    w.initialUrl = prefs.getTcUrl();
                    showFragment(w, true);
                    w.setPageTitle("T&C");
                } catch (Exception e) {
                }
                break;
            case R.id.action_privacy_policy:
                try {
                    TaskWebFragment w = new TaskWebFragment();
                    w.hasInitialUrl = true;
                    w.initialUrl = prefs.getPpUrl();
                    showFragment(w, true);
                    w.setPageTitle("Privacy Policy");
                } catch (Exception e) {
                }
                break;
            case R.id.action_about:
                showFragment(new AboutUsFragment(), true);
                break;
            case android.R.id.home:
                drawerFragment.toggleDrawer();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * With setMenu and menuUpdated both true, it shows the default menu and the menu button. With
     * setMenu alone, it shows only the default menu. With setMenu false, the menu is left as it
     * is.
     */
    public void showHomeViews(boolean setMenu, boolean menuUpdated) {
        slidingTabs.setVisibility(View.VISIBLE);
        if (secondaryTabs != null) {
            secondaryTabs.setVisibility(View.GONE);
        }
        findViewById(R.id.otherOffersTV).setVisibility(View.VISIBLE);
        mainFab.setVisibility(View.VISIBLE);
        if (setMenu && menuUpdated) {
            homeController.showDefaultMenu();
            homeController.showMenuButton();
        } else if (setMenu) {
            homeController.showDefaultMenu();
        }
    }

    /**
     * Uses the sponsor app id from AdConfig.
     */
    public void showFyberOffers() {
        com.fyber.a_2.a(sessionHelper.getSponsorAppId(), this).b();
    }

    public void showFyberVideos() {
        com.fyber.h.c_2.a(fyberListener).a(this);
    }

    public void showFyberSurveys() {
        com.fyber.h.g.a(fyberListener).a(this);
    }


    /**
     * Dismisses the progress dialog first so it does not stay over the screen being returned to.
     * popBackStack is asynchronous, so the pop happens on a later pass of the main thread.
     */
    public void popFragment() {
        dismissProgressDialog();
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }


    /**
     * Returns the first visible fragment in the manager's list that is not the drawer, or null
     * when none is visible.
     */
    public Fragment getCurrentFragment() {
        Fragment f = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible() && !fragment.equals(drawerFragment)) {
                f = fragment;
                break;
            }
        }
        return f;
    }

    /**
     * Hides the tab strips, the offers label and all three floating buttons, and resets the
     * toolbar menu.
     */
    public void hideHomeViews() {
        slidingTabs.setVisibility(View.GONE);
        if (secondaryTabs != null) {
            secondaryTabs.setVisibility(View.GONE);
        }
        findViewById(R.id.otherOffersTV).setVisibility(View.GONE);
        mainFab.setVisibility(View.GONE);
        offersFab.setVisibility(View.GONE);
        videoFab.setVisibility(View.GONE);
        homeController.showDefaultMenu();
    }

    /**
     * Moves the content frame down by the app bar's full scroll range and sets the app bar's own
     * offset to 0, so the bar shows fully expanded. The casts expect the frame's params to be
     * CoordinatorLayout params with a scrolling-view behavior.
     */
    public void adjustScrollBehavior() {
        AppBarLayout.ScrollingViewBehavior svb = (AppBarLayout.ScrollingViewBehavior) ((CoordinatorLayout.LayoutParams) ((FrameLayout) findViewById(R.id.frame)).getLayoutParams()).getBehavior();
        if (svb != null) {

            svb.setTopAndBottomOffset(appBarLayout.getTotalScrollRange());
        }
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
        }
    }

    /**
     * Returns the default action bar height in pixels, with any fraction truncated.
     */
    public int getActionBarHeight() {
        return (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * Parses the last space-separated token of the balance string. Example: "Rs 120" gives 120,
     * and with a minimum recharge of 100 the result is true. An empty or non-numeric last token
     * parses as 0, which passes only if the minimum is 0 or less.
     */
    public boolean isDataAboveThreshold() {
        String balanceString = prefs.getUserBalance();
        String[] splitString = balanceString.split(" ");
        int end = splitString.length - 1;
        String value = splitString[end];
        float currencyVal = 0;
        try {
            currencyVal = Float.parseFloat(value);
        } catch (Exception e) {
        }
        int checkValue = prefs.getMinRecharge();
        return currencyVal >= checkValue;
    }

    /**
     * The trimmed total data must parse to at least 100. "99.5" gives false, and text that does
     * not parse counts as 0.
     */
    public boolean hasFullBalance() {
        String totalData = prefs.getTotalData().trim();
        float fVal = 0;
        try {
            fVal = Float.parseFloat(totalData);
        } catch (Exception e) {
        }
        int cutOff = 100;
        return fVal >= cutOff;
    }

    /**
     * Posts the user id and the two tokens to the goal-data URL. A non-null response goes to
     * ResponseParser; status "2" then shows the blocked-user dialog. A null response shows the
     * no-internet alert. Either way, the balance views are refreshed afterwards.
     */
    public void loadUserData() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("userId", prefs.getUserId());
        map.put("token", prefs.getAccessToken());
        map.put("auth_token", prefs.getAuthToken());
        ApiClient client = ApiClient.getInstance(this);
        client.post(prefs.getBaseUrl()
                + prefs.getUserGoalDataUrl(), map, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                ResponseParser parser = new ResponseParser();
                if (response != null) {
                    parser.parse(response, MainFragmentActivity.this);
                    if (parser.status.equals("2")) {
                        DialogHelper.showBlockedUserDialog(MainFragmentActivity.this);
                    }
                } else {
                    try {
                        DialogHelper.showNoInternetAlert(MainFragmentActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateBalanceViews();
            }
        });
    }

    /**
     * The user key passed is the user id, a dash, then the mojo_clone_number string resource. The
     * status callback does nothing in either case.
     */
    public void showAarkiOffers() {
        com.aarki.a_2.a(getApplicationContext(),
                sessionHelper.getAarkiSecretKey(), prefs.getUserId() + "-" + getString(R.string.mojo_clone_number),
                new com.aarki.a_2.a_3() {
                    @Override
                    public void a(com.aarki.a_2.d status) {
                        if (status == com.aarki.a_2.d.OK) {
                        }
                    }
                });
    }

    /**
     * Builds the dialog once and reuses it afterwards. It is non-cancelable, so only
     * dismissProgressDialog closes it; popFragment and onPause both call that. show is skipped
     * when the dialog is already on screen.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            TextView tv = (TextView) progressDialog.findViewById(R.id.message);
            tv.setText(getString(R.string.please_wait) + "...");
            ProgressBar pb = (ProgressBar) progressDialog.findViewById(R.id.progress);
            pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dark_blue), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Social login codes go to the visible fragment, first cast as a SocialLoginFragment and then
     * as a FrontPageFragment. If neither cast works, or there is no visible fragment, the outer
     * catch passes the result to super. Codes 1000 to 1003 go to offerManager and then to super as
     * well. Every other code goes only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean fallThrough = false;
        switch (requestCode) {
            case 5533:
            case 5534:
            case 64207:
            case 64206:
            case 140:
            case 141:
                // Social login results are handled by the visible fragment
                try {
                    try {
                        ((SocialLoginFragment) getCurrentFragment()).onActivityResult(
                                requestCode, resultCode, data);
                    } catch (ClassCastException ex) {
                        ((FrontPageFragment) getCurrentFragment()).onActivityResult(
                                requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fallThrough = true;
                }
                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                try {
                    offerManager.handleActivityResult(requestCode, resultCode,
                            data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fallThrough = true;
                break;
            default:
                fallThrough = true;
                break;
        }
        if (fallThrough) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The back key closes an open drawer first. Otherwise, when hasBackStack is set, the
     * isHistoryWebShown, isTaskWebShown or isWebViewShown flag picks which web fragment type is
     * on top. That fragment is looked up by the name of the top back stack entry.
     */
    @Override
    public void onBackPressed() {
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.toggleDrawer();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (hasBackStack) {
                fm.getFragments();
                String historyTag = fm.getBackStackEntryAt(
                        fm.getBackStackEntryCount() - 1).getName();
                if (isHistoryWebShown) {
                    HistoryWebFragment historyPage = (HistoryWebFragment) fm.findFragmentByTag(historyTag);
                    // Once the web page has no history left, the fragment is popped. If the back
                    // stack is empty instead, the Login preferences are wiped and the login screen
                    // replaces this activity.
                    if (!historyPage.goBack()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            popFragment();
                        } else {
                            getSharedPreferences("Login", MODE_PRIVATE).edit()
                                    .clear().commit();
                            Intent i = new Intent(MainFragmentActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }

                } else if (isTaskWebShown) {
                    TaskWebFragment taskPage = (TaskWebFragment) fm.findFragmentByTag(historyTag);
                    if (!taskPage.goBackInPage()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            popFragment();
                        } else {
                            getSharedPreferences("Login", MODE_PRIVATE).edit()
                                    .clear().commit();
                            Intent i = new Intent(MainFragmentActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }

                } else if (isWebViewShown) {
                    WebViewFragment webPage = (WebViewFragment) fm.findFragmentByTag(historyTag);
                    if (!webPage.goBack()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                            popFragment();
                        } else {
                            getSharedPreferences("Login", MODE_PRIVATE).edit()
                                    .clear().commit();
                            Intent i = new Intent(MainFragmentActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }
            } else {
                // Without web history to handle, back pops one screen. On the root screen, it asks
                // for confirmation first; Yes finishes the activity and No only closes the dialog.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    popFragment();
                } else {
                    ArrayList<Object> objects = DialogHelper.showHtmlAlert(this, getString(R.string.exit_msg) + " " + getString(R.string.app_name) + "?");
                    final Dialog dialog = (Dialog) objects.get(0);
                    Button positiveBtn = (Button) objects.get(1);
                    Button negativeBtn = (Button) objects.get(2);
                    negativeBtn.setText(getString(R.string.no));
                    positiveBtn.setText(getString(R.string.yes));
                    negativeBtn.setVisibility(View.VISIBLE);
                    positiveBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    negativeBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Order matters here: prefs must exist before the network check, the layout must be set before
     * any findViewById, and appBarLayout must be assigned before setupFabs attaches its listener.
     * The handler is created here, so checks posted before this point have nowhere to go.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;
        instance = this;
        prefs = new AppPrefs(this);
        if (!isNetworkAvailable()) {
            try {
                DialogHelper.showNoInternetAlert(this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        setContentView(R.layout.framelay);
        slidingTabs = (PagerSlidingTabStrip) findViewById(R.id.slidingTabs);
        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarElevation = appBarLayout.getTargetElevation();
        isInitDone = false;
        optionsMenuEnabled = true;
        handler = new RefreshHandler();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isFirstTime")) {
                isFirstTime = extras.getBoolean("isFirstTime");
            }

        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle b = new Bundle();
        b.putString("UserID", prefs.getUserId());
        b.putString("UserEmail", prefs.getEmail());
        analytics.logEvent("MojoHome", b);
        homeController = MainMenuController.create(this);
        drawerFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        scheduleDelayedDialog();
        drawerFragment.setupDrawer(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        defaultFragment = new FrontPageFragment();
        FragmentRouter router = FragmentRouter.getInstance();
        BaseFragment f = router.createFragment(this);
        // A fragment saved under "mContent" takes priority over every other choice.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (currentFragment == null) {
            if (preferFirstFragment) {
                currentFragment = defaultFragment;
            } else {
                if (f != null) {
                    // setPageType(0) is called only when the router's fragment is actually shown.
                    router.setPageType(0);
                    currentFragment = f;
                } else {
                    currentFragment = defaultFragment;
                }

            }
        }
        // The first screen is not added to the back stack, so it is the root: back on it with an
        // empty stack brings up the exit prompt.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, currentFragment, currentFragment.getClass().getName()).commitAllowingStateLoss();

        sessionHelper = new AdConfig(this);
        prefs = new AppPrefs(this);
        balanceText = (TextView) findViewById(R.id.balanceTV);
        dataBalanceText = (TextView) findViewById(R.id.dataBalTV);
        referText = (TextView) findViewById(R.id.referTV);
        // The request is asynchronous; updateBalanceViews below fills the views from stored prefs
        // until the response arrives.
        loadUserData();

        isStarted = true;
        setupFabs();
        updateBalanceViews();

        // Records one main-screen event, but only when the Countly SDK has already been
        // initialized.
        if (ly.count.android.sdk.Countly.sharedInstance().isInitialized())
            ly.count.android.sdk.Countly.sharedInstance().recordEvent(getString(R.string.app_name) + "-main-" + getString(R.string.mojo_clone_number), 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (optionsMenuEnabled) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stopping location updates can fail, for example if the activity is destroyed within the
        // 4-second delay before the helper exists; that failure is ignored.
        WebPageLoader.instance = null;
        try {
            locationHelper.stopUpdates();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = handleMenuItem(item);
        if (!retVal) {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also sets DealsFragment2's static needsRefresh flag and closes any progress dialog.
        paused = true;
        DealsFragment2.needsRefresh = true;
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // If the package lookup fails, the installed version counts as 0, so any stored server
        // version above 0 counts as newer. Example: installed 10, stored 11 and force flag set
        // shows the blocking dialog on each resume.
        int currentVersion = 0;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (currentVersion < prefs.getServerVersion()) {
            if (prefs.isForceUpdate()) {
                showNewVersionDialog();
            }
        }
        updateBalanceViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
        // onCreate restores the shown screen from this key, instead of replacing it.
        getSupportFragmentManager().putFragment(outState, "mContent", getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the signed-in user id differs from the saved one, it saves the new id and clears
        // the stored notification text.
        if (!prefs.getUserId().equals(prefs.getSavedUserId())) {
            prefs.setSavedUserId(prefs.getUserId());
            prefs.setNotification("");
        }
        if (ly.count.android.sdk.Countly.sharedInstance().isInitialized())
            ly.count.android.sdk.Countly.sharedInstance().onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from the SDK's stop call is ignored.
        if (ly.count.android.sdk.Countly.sharedInstance().isInitialized()) {
            try {
                ly.count.android.sdk.Countly.sharedInstance().onStop();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Does nothing when the dialog was never built or is not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Built in onCreate with the no-argument Handler constructor, so it runs on the main thread's
     * looper. Every message, whatever its content, triggers one checkVersionStatus call on the
     * activity that created it.
     */
    public class RefreshHandler extends Handler {
        RefreshHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkVersionStatus();
        }
    }

}
