package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.utils.AppPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tabs, the offers list, an offer's details and install, installs in progress. */
@RunWith(RobolectricTestRunner.class)
public class OffersJobsTest {

    static final String RICH = "rich@example.com";
    ActivityController<MainFragmentActivity> home;
    MainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a test, so they are cleared both before and after each one.
        resetStatics();
        AppRun.network(true);
        AppRun.server();
    }

    @After
    public void resetStatics() {
        LoginActivity.campId = null;
        MainFragmentActivity.preferFirstFragment = false;
        MainFragmentActivity.isTaskWebShown = MainFragmentActivity.isWebViewShown = MainFragmentActivity.isHistoryWebShown = false;
        TaskFragment.pendingOpenIndex = -1;
        MainFragmentActivity.hasBackStack = false;
        MyService.launchIntent = null;
        AppPrefs.campaignList.clear();
        AppPrefs.sectionItems.clear();
    }

    /** Idles the main looper until done holds (at most about 6 s). */
    static void until(Callable<Boolean> done) throws Exception {
        // 150 rounds of AppRun.settle(20). The last assert fails the test if done never held.
        for (int i = 0; i < 150 && !done.call(); i++) {
            AppRun.settle(20);
        }
        assertTrue(done.call());
    }

    /** Starts the app, signs in with rich@ through the account chooser and opens the main screen. */
    void signIn(Intent extras) throws Exception {
        final Activity login = AppRun.start(extras);
        AppRun.signIn(login, RICH);
        // Waits until the login screen has started the next activity.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen is built under a controller from the intent the login started. comeBack
        // needs that controller to drive its lifecycle.
        home = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = home.get();
    }

    /** The offers tab with its list loaded. */
    TaskFragment offers() throws Exception {
        final TaskFragment tasks = ((FrontPageFragment) AppRun.shownFragment(main)).newTab;
        until(() -> tasks.offersList.getChildCount() > 0);
        return tasks;
    }

    /** Taps the row showing the text in the list (offers, in progress) and returns the row. */
    static View tapRow(ViewGroup list, String text) {
        // Throws, listing the texts the list shows, when no row contains the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                AppRun.settle(50);
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog must have been shown before this is called. It returns "" once that dialog is
        // dismissed.
        return dialog.isShowing() ? AppRun.texts(dialog.getWindow().getDecorView()).toString() : "";
    }

    /**
     * The id is looked up in the latest dialog only.
     */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.settle(50);
    }

    static JSONObject task(String campaignKey) throws Exception {
        // Returns null when the backend holds no task for this key.
        return BackendServer.user(RICH).getJSONObject("camps").optJSONObject(campaignKey);
    }

    static double balance() throws Exception {
        return BackendServer.user(RICH).getDouble("balance");
    }

    static JSONObject campaign(String key) throws Exception {
        JSONArray camps = BackendServer.data().getJSONArray("campaigns");
        for (int i = 0; i < camps.length(); i++) {
            if (camps.getJSONObject(i).getString("campaignKey").equals(key)) {
                return camps.getJSONObject(i);
            }
        }
        return null;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Stamped now, so the install counts as happening after the offer was tapped.
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(AppRun.context().getPackageManager()).installPackage(info);
    }

    /** Runs the MyService the offer screen started, as Android would. */
    static void runService(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        // Skips other started services. MyService must be among them, or the loop runs past the
        // end of the queue.
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(MyService.class.getName())) {
            started = shadowOf(activity).getNextStartedService();
        }
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        AppRun.settle(50);
    }

    /** The user leaves for the store or the browser and comes back. */
    void comeBack() {
        // The order Android follows when the user returns from another app.
        home.pause().stop().restart().start().resume();
        AppRun.settle(100);
    }

    // Home: one tab per tab the sign-in sent (ids 1-6 to their screens), the strip moving the pager.
    // Offers: the campaign rows, a row opening its offers, "Other offers" scrolling past them.
    @Test
    public void homeTabsAndOffersList() throws Exception {
        signIn(new Intent());
        FrontPageFragment front = (FrontPageFragment) AppRun.shownFragment(main);
        assertEquals(Arrays.asList("NEW", "IN PROGRESS", "DEALS", "SHOP", "SECTIONS", "FREE DATA"), front.tabTitles);
        Class<?>[] screens = {TaskFragment.class, DealsFragment3.class, DealsFragment.class, DealsFragment4.class,
                SectionsFragment.class, DealsFragment2.class};
        for (int i = 0; i < screens.length; i++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
            Fragment tab = front.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(screens[i], tab.getClass());
        }

        TaskFragment tasks = offers();
        assertEquals(Arrays.asList("Our Selected Apps", "Install and earn", "Install apps, Play games and Watch videos"),
                AppRun.texts(tasks.offersList).subList(0, 3));
        tapRow(tasks.offersList, "Our Selected Apps");
        assertEquals(Arrays.asList("Quick Notes", "10", "Word Quest", "8"), AppRun.texts(tasks.offersList).subList(2, 6));
        tasks.otherOffersView.performClick();
        AppRun.settle(1500);
        LinearLayoutManager rows = (LinearLayoutManager) tasks.offersList.getLayoutManager();
        // "Other offers" scrolled the list to its last row. The settle above gives the scroll time
        // to finish.
        assertEquals(rows.getItemCount() - 1, rows.findLastVisibleItemPosition());

        ViewGroup strip = (ViewGroup) main.slidingTabs.getChildAt(0);
        assertEquals(front.tabTitles, AppRun.texts(strip));
        strip.getChildAt(1).performClick();
        AppRun.settle(300);
        assertEquals(1, FrontPageFragment.pager.getCurrentItem());
    }

    // Deep links of page types 3, 14 and 15 open the front page on the deals, shop and in-progress
    // tabs, each with its list loaded.
    @Test
    public void deepLinksOpenTabsLoaded() throws Exception {
        signIn(new Intent());
        // Each pair is a page type in the link and the pager position it must open: 2 DEALS, 3
        // SHOP, 1 IN PROGRESS.
        int[][] links = {{3, 2}, {14, 3}, {15, 1}};
        for (int[] link : links) {
            Activity shown = AppRun.start(new Intent().putExtra("deepLinkUrl", BackendServer.baseUrl() + link[0]));
            AppRun.settle(1000);
            FrontPageFragment front = (FrontPageFragment) AppRun.shownFragment(shown);
            assertEquals(link[1], FrontPageFragment.pager.getCurrentItem());
            Fragment tab = front.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + link[1]);
            RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.dealsRV);
            // Loaded: its rows, or the message card that an empty answer shows.
            assertTrue(list.getAdapter().getItemCount() > 0 || tab.getView().findViewById(R.id.msgCV).getVisibility() == View.VISIBLE);
        }
    }

    // Each offer source row is reported with its type and opens as its type says: a web wall (the
    // type-13 wall on the server's base URL) or an SDK's wall through its stand-in.
    @Test
    public void eachOfferTypeOpensItsWall() throws Exception {
        signIn(new Intent());
        TaskFragment tasks = offers();
        AppPrefs prefs = new AppPrefs(main);
        // The wall URLs end with this user string.
        String user = prefs.getUserId() + "-" + main.getString(R.string.mojo_clone_number);
        int[] types = {13, 21, 6, 4, 23, 11, 17, 19, 20};
        List<String> opened = new ArrayList<>();
        for (int type : types) {
            for (int i = 0; i < AppPrefs.campaignList.size(); i++) {
                // getCount holds the row's offer type here.
                if (AppPrefs.campaignList.get(i).getCount() == type) {
                    tasks.openOffer(AppPrefs.campaignList, i);
                }
            }
            AppRun.settle(100);
            Fragment shown = AppRun.shownFragment(main);
            Intent started = shadowOf(main).getNextStartedActivity();
            // An offer that starts nothing shows a TaskWebFragment, and its first URL is recorded.
            // Type 6 shows one whose initialUrl is null.
            opened.add(started != null ? started.getComponent().getClassName()
                    : shown instanceof TaskWebFragment ? ((TaskWebFragment) shown).initialUrl : "nothing");
        }
        assertEquals(Arrays.asList(BackendServer.baseUrl() + "mojo/offerWallView.json" + user,
                BackendServer.baseUrl() + "mojo/taskwall.html?uid=" + user, null,
                "com.fyber.StandInActivity", "com.fyber.StandInActivity", "com.aarki.StandInActivity",
                "ly.persona.sdk.StandInActivity", "com.woobi.StandInActivity",
                "com.nativex.monetization.activities.InterstitialActivity"), opened);
        final JSONArray clicks = BackendServer.log("clicks");
        // One click for each type means each type matched exactly one row. The clicks come in the
        // same order as the types.
        until(() -> clicks.length() == types.length);
        for (int i = 0; i < types.length; i++) {
            assertEquals("" + types[i], clicks.getJSONObject(i).getString("type"));
        }
    }

    // A special campaign opens with its details from about.json and installs; once done, it says so.
    // A free-data deal that is not installed opens its offer with its details too.
    @Test
    public void specialCampaignAndDealOffersShowTheirDetails() throws Exception {
        // The campId extra takes sign-in straight to that campaign's offer screen.
        signIn(new Intent().putExtra("campId", "2001"));
        until(() -> AppRun.shownFragment(main) instanceof OfferDescFragment);
        final View screen = AppRun.shownFragment(main).getView();
        until(() -> AppRun.texts(screen).contains("INSTALL NOW"));
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("Festival Offer",
                "A special offer sent by notification: install Festival and open it.")));
        screen.findViewById(R.id.installTV).performClick();
        until(() -> task("2001") != null);
        assertEquals("market://details?id=com.example.festival", shadowOf(main).getNextStartedActivity().getDataString());

        main.getSupportFragmentManager().popBackStackImmediate();
        // Tab 5 is FREE DATA. StreamIt is not installed in this test.
        tapRow(tab(5), "StreamIt");
        final View deal = AppRun.shownFragment(main).getView();
        until(() -> AppRun.texts(deal).contains("Install StreamIt from FREE DATA and use 100 MB in it for free."));

        // Marked complete on the backend, so opening the campaign again only shows a toast.
        task("2001").put("status", "complete");
        AppRun.start(new Intent().putExtra("campId", "2001"));
        until(() -> main.getString(R.string.sorry_task_already_completed).equals(ShadowToast.getTextOfLatestToast()));
    }

    // Install: the backend registers the task, MyService watches the app, the store opens; back in
    // the app, a running task asks to finish or cancel, and cancel tells the backend. An installed
    // app is refused, and the user's own referral code stays.
    @Test
    public void installThenCancelThenInstalledAppRefused() throws Exception {
        // Set before sign-in. The backend stores this id as the task's "imei".
        Settings.Secure.putString(AppRun.context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        signIn(new Intent());
        TaskFragment tasks = offers();
        tapRow(tasks.offersList, "Our Selected Apps");
        tapRow(tasks.offersList, "Quick Notes");
        View screen = AppRun.shownFragment(main).getView();
        assertTrue(AppRun.texts(screen).contains("Install Quick Notes and open it for 30 seconds."));
        screen.findViewById(R.id.installTV).performClick();
        until(() -> task("1001") != null);
        assertEquals("start", task("1001").getString("status"));
        assertEquals("9774d56d682e549c", task("1001").getString("imei"));
        assertEquals("market://details?id=com.example.quicknotes", shadowOf(main).getNextStartedActivity().getDataString());
        runService(main);
        install("com.example.quicknotes");
        // Moves the main looper's clock 4 s ahead and runs whatever was posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        comeBack();
        assertTrue(dialogText().contains(main.getString(R.string.complete_current_task)));
        tapInDialog(R.id.btCancel);
        until(() -> task("1001") == null);
        // Cancelling leaves the user's own referral code in place.
        assertEquals("700001", new AppPrefs(main).getReferralCode());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The offer screen is still shown, and the app is now installed.
        screen.findViewById(R.id.installTV).performClick();
        AppRun.settle(300);
        assertTrue(dialogText().contains(main.getString(R.string.already_app_installed)));
        // The refusal creates no task.
        assertEquals(null, task("1001"));
    }

    // An offer whose reward is empty installs all the same; its task cancelled and the screen
    // recreated (the phone turned) before the backend answers, the answer still clears the task.
    @Test
    public void rewardlessInstallCancelledWhileScreenRecreated() throws Exception {
        campaign("1001").put("reward", "");
        signIn(new Intent());
        TaskFragment tasks = offers();
        tapRow(tasks.offersList, "Our Selected Apps");
        tapRow(tasks.offersList, "Quick Notes");
        AppRun.shownFragment(main).getView().findViewById(R.id.installTV).performClick();
        until(() -> task("1001") != null);
        runService(main);
        install("com.example.quicknotes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        comeBack();
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        // The screen is recreated after the cancel and before the backend answers.
        home.recreate();
        until(() -> task("1001") == null);
        AppRun.settle(500);
        assertEquals("", new AppPrefs(main).getSelStatus());
    }

    // A tracked offer opens its tracking link with the click id; MyService completes the task once
    // the app has been there its time, the backend credits it, and coming back says "in review".
    @Test
    public void trackedInstallCompletesInReview() throws Exception {
        // With "0" the app needs no time open for the task to complete.
        campaign("1004").put("timeOpenedApp", "0");
        signIn(new Intent());
        TaskFragment tasks = offers();
        tapRow(tasks.offersList, "Install apps, Play games and Watch videos");
        tapRow(tasks.offersList, "Music Box");
        AppRun.shownFragment(main).getView().findViewById(R.id.installTV).performClick();
        until(() -> task("1004") != null);
        // The clickId the backend gave the task goes into the tracking link.
        assertEquals(BackendServer.baseUrl() + "track?click_id=" + task("1004").getString("clickId") + "&camp=1004",
                shadowOf(main).getNextStartedActivity().getDataString());
        runService(main);
        install("com.example.musicbox");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The backend credited the task while the user was still away.
        until(() -> balance() == 506);

        comeBack();
        assertTrue(dialogText().contains(main.getString(R.string.task_completed_inreview)));
        tapInDialog(R.id.btChange);
        assertTrue(AppRun.shownFragment(main) instanceof FrontPageFragment);
    }

    /** Opens Shop Easy, whose tracking link loads in the app, taps install and OK; returns the loader's dialog. */
    Dialog installShopEasy() throws Exception {
        TaskFragment tasks = offers();
        // On a second call the group may already be open with Shop Easy listed.
        if (!AppRun.texts(tasks.offersList).contains("Shop Easy")) {
            tapRow(tasks.offersList, "Install apps, Play games and Watch videos");
        }
        tapRow(tasks.offersList, "Shop Easy");
        AppRun.shownFragment(main).getView().findViewById(R.id.installTV).performClick();
        tapInDialog(R.id.btChange);
        return ShadowDialog.getLatestDialog();
    }

    // A tracking link loaded in the app waits behind the loader: a server that doesn't answer in 10 s
    // ends the wait with one error and one step back, also when install was tapped again after the
    // page's error; a store link that no app takes ends it as well.
    @Test
    public void trackingLoaderEndsItsWait() throws Exception {
        signIn(new Intent());
        final Dialog loader = installShopEasy();
        until(() -> task("1003") != null);
        WebView web = (WebView) loader.findViewById(R.id.webview);
        assertEquals(BackendServer.baseUrl() + "track?click_id=" + task("1003").getString("clickId") + "&camp=1003",
                shadowOf(web).getLastLoadedUrl());
        // The page's error hides the loader, and installing again shows the same dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(web).getLastLoadedUrl());
        assertFalse(loader.isShowing());
        AppRun.shownFragment(main).getView().findViewById(R.id.installTV).performClick();
        tapInDialog(R.id.btChange);
        assertTrue(loader.isShowing());
        // Cleared so that the count covers only this wait.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> !loader.isShowing() && AppRun.shownFragment(main) instanceof FrontPageFragment);
        AppRun.settle(300);
        assertEquals("Unable to connect server please try again.", ShadowToast.getTextOfLatestToast());
        // A single error for the wait, even though install was tapped twice.
        assertEquals(1, ShadowToast.shownToastCount());

        // With this on, starting an activity that nothing resolves throws, as happens with a store
        // link no app takes.
        shadowOf(main.getApplication()).checkActivities(true);
        final Dialog again = installShopEasy();
        assertTrue(again.isShowing());
        ShadowToast.reset();
        web = (WebView) again.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.shopeasy");
        until(() -> !again.isShowing());
        assertEquals("Unable to connect server please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a home tab (1 IN PROGRESS, 5 FREE DATA) and returns its list once it shows rows. */
    ViewGroup tab(int index) throws Exception {
        ((ViewGroup) main.slidingTabs.getChildAt(0)).getChildAt(index).performClick();
        // Tab 1 is IN PROGRESS and tab 5 is FREE DATA.
        FrontPageFragment front = (FrontPageFragment) AppRun.shownFragment(main);
        final ViewGroup list = (ViewGroup) front.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView().findViewById(R.id.dealsRV);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    static JSONObject started(long created) throws Exception {
        // A task started on the backend with no claimed days.
        return new JSONObject().put("status", "start").put("created", created).put("deviceTracId", "7").put("claimed", new JSONArray());
    }

    // In progress, Verify of an install: not found → retry removes the task and opens the offer again
    // (its details loaded); found → credited, and "Report" files a missing-reward report.
    @Test
    public void verifyRetriesOrReportsMissingReward() throws Exception {
        JSONObject camps = BackendServer.user(RICH).getJSONObject("camps");
        // Quick Notes is not installed, so its Verify finds nothing. Video Hub is installed before
        // its Verify.
        camps.put("1001", started(System.currentTimeMillis())).put("1005", started(System.currentTimeMillis()));
        signIn(new Intent());
        ViewGroup list = tab(1);
        assertTrue(AppRun.texts(list).containsAll(Arrays.asList("Quick Notes", "Video Hub")));

        tapRow(list, "Quick Notes").findViewById(R.id.verifyBtn).performClick();
        until(() -> dialogText().contains("could not complete the offer"));
        // The retry removes the task and opens the offer again.
        tapInDialog(R.id.btCancel);
        until(() -> AppRun.shownFragment(main) instanceof OfferDescFragment);
        final View screen = AppRun.shownFragment(main).getView();
        until(() -> AppRun.texts(screen).contains("Install Quick Notes and open it for 30 seconds."));
        assertEquals(null, task("1001"));

        main.getSupportFragmentManager().popBackStackImmediate();
        install("com.example.videohub");
        ViewGroup again = tab(1);
        tapRow(again, "Video Hub").findViewById(R.id.verifyBtn).performClick();
        until(() -> dialogText().contains("installation has been found"));
        assertEquals(503, balance(), 0);
        // Dismisses the found dialog and leaves the report entry to tap.
        tapInDialog(R.id.btCancel);
        tapInDialog(R.id.reportTV);
        final JSONArray reports = BackendServer.log("reports");
        until(() -> reports.length() == 1);
        assertEquals("1005", reports.getJSONObject(0).getString("id"));
        assertEquals("missing_mojo", reports.getJSONObject(0).getString("kind"));
    }

    // A retention day that has come shows Verify; it credits the day's reward once.
    @Test
    public void retentionDayCreditsOnce() throws Exception {
        JSONObject row = started(System.currentTimeMillis()).put("status", "complete").put("completed", System.currentTimeMillis());
        BackendServer.user(RICH).getJSONObject("camps").put("1002", row);
        // The backend's clock moves a day on, so the one-day retention step is due.
        BackendServer.shiftDays(1);
        install("com.example.wordquest");
        signIn(new Intent());
        ViewGroup list = tab(1);
        assertEquals(1, list.getChildCount());
        final ViewGroup days = (ViewGroup) list.getChildAt(0).findViewById(R.id.optionPanel);
        assertEquals(Arrays.asList("Rs 8 Install", "Rs 4 keep 1 days", "Verify", "Rs 6 keep 3 days", "Pending"), AppRun.texts(days));
        // The reference is kept so the same button can be tapped again after the list refreshes.
        View day1 = days.getChildAt(1).findViewById(R.id.verifyBtn);
        day1.performClick();
        until(() -> balance() == 504);
        until(() -> AppRun.texts(days).equals(Arrays.asList("Rs 8 Install", "Rs 4 keep 1 days", "Rs 6 keep 3 days", "Pending")));
        day1.performClick();
        AppRun.settle(1000);
        // The second tap credits nothing more.
        assertEquals(504, balance(), 0);
    }

    /** The home page at this position. */
    static Fragment page(FrontPageFragment front, int position) {
        return front.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    // Home pages follow the server's tab order, leaving out a tab id above the limit: each page
    // holds its tab's screen, and a first page of sections or free data opens loaded.
    @Test
    public void tabsInTheServersOrderOpenTheirScreens() throws Exception {
        JSONArray seed = BackendServer.data().getJSONArray("tabs");
        // Id 7 is above the tab limit and is left out. The others are seed tabs 4, 0, 1, 2, 3, 5.
        JSONArray tabs = new JSONArray().put(new JSONObject().put("id", "7").put("name", "MORE"));
        for (int i : new int[] {4, 0, 1, 2, 3, 5}) {
            tabs.put(seed.get(i));
        }
        BackendServer.data().put("tabs", tabs);
        signIn(new Intent());
        FrontPageFragment front = (FrontPageFragment) AppRun.shownFragment(main);
        assertEquals(Arrays.asList("SECTIONS", "NEW", "IN PROGRESS", "DEALS", "SHOP", "FREE DATA"), front.tabTitles);
        Class<?>[] screens = {SectionsFragment.class, TaskFragment.class, DealsFragment3.class, DealsFragment.class,
                DealsFragment4.class, DealsFragment2.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], page(front, i).getClass());
        }
        final RecyclerView sections = (RecyclerView) page(front, 0).getView().findViewById(R.id.dealsRV);
        // A first page of sections loads its rows without being tapped.
        until(() -> sections.getAdapter().getItemCount() == 2);

        // The next start, after the tab order changed to free data first.
        BackendServer.data().put("tabs", new JSONArray().put(seed.get(5)).put(seed.get(0)));
        // The new order is stored as well as served, ahead of the next start.
        new AppPrefs(main).setTabsArray(BackendServer.data().getJSONArray("tabs").toString());
        front = (FrontPageFragment) AppRun.shownFragment(AppRun.start(new Intent()));
        assertTrue(page(front, 0) instanceof DealsFragment2);
        final RecyclerView deals = (RecyclerView) page(front, 0).getView().findViewById(R.id.dealsRV);
        until(() -> deals.getAdapter().getItemCount() == 2);
    }

    // A Verify or a retry whose request fails closes its progress dialog.
    @Test
    public void failedVerifyAndRetryCloseTheProgressDialog() throws Exception {
        JSONObject camps = BackendServer.user(RICH).getJSONObject("camps");
        camps.put("1001", started(System.currentTimeMillis())).put("1005", started(System.currentTimeMillis()));
        signIn(new Intent());
        ViewGroup list = tab(1);
        tapRow(list, "Quick Notes").findViewById(R.id.verifyBtn).performClick();
        until(() -> dialogText().contains("could not complete the offer"));

        // With the server gone, the retry's request fails.
        BackendServer.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        until(() -> !progress.isShowing());
        tapRow(list, "Video Hub").findViewById(R.id.verifyBtn).performClick();
        // Verify shows the same progress dialog object, so this checks that it opens again and
        // then closes.
        assertTrue(progress.isShowing());
        until(() -> !progress.isShowing());
    }
}
