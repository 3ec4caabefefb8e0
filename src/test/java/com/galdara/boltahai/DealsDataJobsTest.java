/*
 * Robolectric tests that run the app from the launcher through sign-in to the home tabs for deals,
 * shops, sections, free data and data plans, and also call
 * DataUsageCalculatorService.calculateUsage directly. The UidTraffic shadow answers TrafficStats
 * per-uid queries from a static map that the tests fill, so traffic growth is set byte by byte.
 * The helpers signIn, tab, tabFragment, card and dialogView find screens and views and let the
 * main looper run through AppRun.settle. Static flags on DataUsageCalculatorService and
 * DealsFragment2, the traffic map and the backend outlive each test, so tearDown resets them.
 */
package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdara.boltahai.reciever.DataUsageCalculatorService;
import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Deals, shops, sections, free data and redeeming data, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DealsDataJobsTest.UidTraffic.class)
public class DealsDataJobsTest {

    /** Per-app traffic counters, as a phone's TrafficStats reports them (total bytes per uid). */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * Keys are uids and values are cumulative received bytes. Tests write readings here and
         * the counting code reads them through the shadowed calls; tearDown clears the map so
         * readings do not carry into the next test.
         */
        static final Map<Integer, Long> BYTES = new ConcurrentHashMap<Integer, Long>();

        /**
         * A uid with no entry reads 0, for example a package that was never given a reading.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return BYTES.containsKey(uid) ? BYTES.get(uid) : 0;
        }

        /**
         * Sent bytes always read 0, so every counted figure below is growth in received bytes
         * alone.
         */
        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private final Context context = AppRun.context();

    /**
     * Each test starts with AppRun.network(true) and AppRun.server(), so sign-in and tab loads
     * have a backend to answer them.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.network(true);
        AppRun.server();
    }

    @After
    public void tearDown() throws Exception {
        // Static fields are not reset when a new test instance is made, so the stop flag, the
        // refresh flag, the traffic readings and the backend data are all reset after every test.
        DataUsageCalculatorService.stopped = true;
        DealsFragment2.needsRefresh = false;
        UidTraffic.BYTES.clear();
        BackendServer.reset();
    }

    /** Signs in through the launcher and LoginActivity as a user does; returns the main screen. */
    static MainFragmentActivity signIn(String email) throws Exception {
        // The launcher is started with an empty intent and signed in. The loop polls up to 50
        // times, 100 ms apart (about 5 s), for the activity that login goes on to.
        Activity login = AppRun.start(new Intent());
        AppRun.signIn(login, email);
        Activity main = null;
        for (int i = 0; i < 50 && main == null; i++) {
            AppRun.settle(100);
            main = AppRun.follow(login);
        }
        // An extra 500 ms lets the main screen's first loads settle before callers look at its
        // views.
        AppRun.settle(500);
        return (MainFragmentActivity) main;
    }

    /** Idles the main looper until the condition holds (at most about 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 100 ms settle, for at most 100 rounds. The final
        // assertTrue checks it once more, so a timeout fails as a plain assertion.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            AppRun.settle(100);
        }
        assertTrue(condition.call());
    }

    /** Taps the home tab at this position on the tab strip. */
    static void tab(MainFragmentActivity main, int position) {
        ((ViewGroup) main.slidingTabs.getChildAt(0)).getChildAt(position).performClick();
        // 800 ms lets the pager switch pages and the tab's list load.
        AppRun.settle(800);
    }

    /**
     * Searches the children of the shown FrontPageFragment for the first fragment of this class
     * and returns null if none matches. It only works while the front page is the shown fragment.
     */
    static <T extends Fragment> T tabFragment(MainFragmentActivity main, Class<T> cls) {
        for (Fragment f : ((FrontPageFragment) AppRun.shownFragment(main)).getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The free-data card showing this app name. */
    static View card(View list, String name) {
        // Climbs from the view holding the name through its parents until it reaches the card with
        // id parentCV. The name must sit inside such a card.
        View v = AppRun.withText(list, name);
        while (v.getId() != R.id.parentCV) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View dialogView() {
        // Returns null when no dialog has been shown or the latest one has been dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    static WebView shownWebView(MainFragmentActivity main) {
        Fragment f = AppRun.shownFragment(main);
        // The failure message is the shown fragment's toString, so a wrong screen is named in the
        // report.
        assertTrue(String.valueOf(f), f instanceof WebViewFragment);
        return (WebView) f.getView().findViewById(R.id.webview);
    }

    // Tab 3 lists the feed; a deal shows its price over the struck old price; Buy opens its link,
    // a link followed in the page is gone back from first, then the page closes.
    @Test
    public void dealOpensDetailsAndBuyOpensItsLink() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        // Positions are zero-based, so 2 is the third tab.
        tab(main, 2);
        RecyclerView list = (RecyclerView) tabFragment(main, DealsFragment.class).getView().findViewById(R.id.dealsRV);
        // The backend's feed holds two deals.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.dealsCV).performClick();
        AppRun.settle(300);

        Fragment details = AppRun.shownFragment(main);
        assertTrue(details instanceof DealDetailsFragment);
        TextView price = (TextView) details.getView().findViewById(R.id.dealsPrice);
        // The old price and the new price are joined by a slash, and the strikethrough must cover
        // exactly the old part, "Rs 2000".
        assertEquals("Rs 2000/Rs 1200", price.getText().toString());
        Spanned spanned = (Spanned) price.getText();
        StrikethroughSpan strike = spanned.getSpans(0, price.length(), StrikethroughSpan.class)[0];
        assertEquals("Rs 2000", spanned.subSequence(spanned.getSpanStart(strike), spanned.getSpanEnd(strike)).toString());
        assertTrue(AppRun.texts(details.getView()).contains("SportsKart"));

        details.getView().findViewById(R.id.buyTV).performClick();
        AppRun.settle(300);
        WebView web = shownWebView(main);
        String base = BackendServer.baseUrl();
        // Buy on the first deal loads base + "deal/0" in an in-app WebView.
        assertEquals(base + "deal/0", shadowOf(web).getLastLoadedUrl());
        // History entries are pushed by hand so that the page has an entry to go back to after the
        // next load.
        shadowOf(web).pushEntryToHistory(base + "deal/0");
        // The page's client loads the followed link into the same WebView, so the last loaded URL
        // becomes deal/1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "deal/1");
        assertEquals(base + "deal/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(base + "deal/1");

        // The first back press goes back inside the page: the fragment stays and goBack is called
        // once.
        main.onBackPressed();
        AppRun.settle(300);
        assertTrue(AppRun.shownFragment(main) instanceof WebViewFragment);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With the page's history gone back once, the second back press closes the page and
        // returns to the deal details.
        main.onBackPressed();
        AppRun.settle(300);
        assertTrue(AppRun.shownFragment(main) instanceof DealDetailsFragment);
    }

    // Tabs 4 and 5 show the backend's shops and sections with their images; a tap opens the page.
    @Test
    public void shopsAndSectionsOpenTheirPages() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        String base = BackendServer.baseUrl();
        // The shops tab is at index 3 and sections at index 4, in the order of the array.
        int tab = 3;
        for (Class<? extends Fragment> cls : new Class[] {DealsFragment4.class, SectionsFragment.class}) {
            tab(main, tab++);
            final RecyclerView grid = (RecyclerView) tabFragment(main, cls).getView().findViewById(R.id.dealsRV);
            assertEquals(2, grid.getAdapter().getItemCount());
            // Shop and section rows use different image view ids. The second row (index 1) is
            // checked.
            final ImageView image = (ImageView) grid.getChildAt(1).findViewById(cls == DealsFragment4.class ? R.id.typeIV : R.id.contentIV);
            // Images arrive asynchronously, so the test waits until a bitmap drawable has been
            // set.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            AppRun.settle(50);
            // After a further 50 ms of layout, a width and height above 1 show the image is laid
            // out rather than collapsed.
            assertTrue(image.getWidth() > 1 && image.getHeight() > 1);
            grid.getChildAt(1).performClick();
            AppRun.settle(300);
            // Row 1 opens shop/1 or section/1 on the backend.
            assertEquals(base + (cls == DealsFragment4.class ? "shop/1" : "section/1"), shadowOf(shownWebView(main)).getLastLoadedUrl());
            main.onBackPressed();
            // Back from the page returns to the front page before the next tab is tried.
            AppRun.settle(500);
            assertTrue(AppRun.shownFragment(main) instanceof FrontPageFragment);
        }
    }

    /** Installs an app whose traffic is counted under this uid. */
    void installApp(String packageName, int uid) {
        // The uid ties the package to its UidTraffic readings. The shadow package manager then
        // reports the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    // Tab 6: an installed offer starts and its traffic on mobile data is counted; the next visit
    // uploads it encrypted, the backend credits it and the counters reset. Off mobile data the
    // user is asked to switch, and an offer not installed opens its offer page.
    @Test
    public void freeDataCountsUsageAndIsCreditedOnTheNextVisit() throws Exception {
        ComponentName app = new ComponentName("com.example.streamit", "com.example.streamit.Main");
        installApp(app.getPackageName(), 10077);
        // A launcher activity is registered so the app's launch intent resolves. The last test
        // shows that without one, a tap opens nothing.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, launcher);
        // 3,000,000 bytes are already on the counter before the offer starts, and they must not be
        // counted.
        UidTraffic.BYTES.put(10077, 3000000L);

        MainFragmentActivity main = signIn("free@example.com");
        tab(main, 5);
        View list = tabFragment(main, DealsFragment2.class).getView();
        assertNotNull(AppRun.withText(list, "Use 100MB & Get 100MB back"));
        assertNotNull(AppRun.withText(list, "Install & use to get 50MB back"));
        // Started services are drained so that the next one read is the service the tap starts.
        // The loop has no body.
        while (shadowOf((android.app.Application) context).getNextStartedService() != null) {
            // services started before the tap
        }
        card(list, "StreamIt").performClick();
        AppRun.settle(300);
        AppRun.withText(dialogView(), "OK").performClick();
        AppRun.settle(1000);
        // Confirming with OK launches the offer's app.
        assertEquals("com.example.streamit", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(DataUsageCalculatorService.class.getName(), service.getComponent().getClassName());
        // The backend records deal 3001 as started for this user.
        assertTrue(BackendServer.user("free@example.com").getJSONObject("deals").has("3001"));

        // The service counts from the moment it starts: 5,120,000 bytes are 5 MB as the app counts.
        final AppPrefs prefs = new AppPrefs(context);
        // The service is built from its start intent and run directly.
        Robolectric.buildService(DataUsageCalculatorService.class, service).create().startCommand(0, 1);
        // Index 0 of the saved array holds the key list, and index 1 holds this offer's record.
        // The baseline of 3,000,000 bytes is taken as last_data_count.
        waitFor(() -> new JSONArray(prefs.getSavedData()).getJSONObject(1).getLong("last_data_count") == 3000000L);
        UidTraffic.BYTES.put(10077, 8120000L);
        // 8,120,000 − 3,000,000 = 5,120,000 bytes counted as data.
        waitFor(() -> new JSONArray(prefs.getSavedData()).getJSONObject(1).getLong("data") == 5120000L);
        DataUsageCalculatorService.stopped = true;
        // The 1200 ms settle follows the stop flag before the saved data is edited by hand.
        AppRun.settle(1200);
        // Stored as well: an offer whose app is gone and one the backend no longer counts as started.
        JSONArray saved = new JSONArray(prefs.getSavedData());
        // The key list becomes 9001, 3001, 3002.
        saved.put(0, new JSONArray().put("9001").put("3001").put("3002"));
        // The 3001 record moves to index 2, and 9001 (isApp 1) and 3002 (isApp 0) records are
        // added at indexes 1 and 3.
        saved.put(2, saved.get(1)).put(1, new JSONObject().put("campaignKey", "9001").put("data", 0).put("isApp", 1))
                .put(new JSONObject().put("campaignKey", "3002").put("data", 0).put("isApp", 0));
        prefs.setSavedData(saved.toString());

        // The next visit.
        main = (MainFragmentActivity) AppRun.start(new Intent());
        final JSONObject user = BackendServer.user("free@example.com");
        waitFor(() -> user.optDouble("totalDataMb") == 5);
        assertEquals(5, user.getJSONObject("deals").getJSONObject("3001").getDouble("use_data"), 0);
        // The uploaded usage is one or more blocks of 32 lowercase hex digits.
        assertTrue(user.getString("lastDataHit").matches("([0-9a-f]{32})+"));
        // After the credit, one of the three keys is dropped and the kept record's data is reset
        // to 0.
        waitFor(() -> new JSONArray(prefs.getSavedData()).getJSONArray(0).length() == 2);
        assertEquals(0, new JSONArray(prefs.getSavedData()).getJSONObject(1).getLong("data"));

        // Off mobile data.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // With Wi-Fi as the active network, opening free data asks for mobile data.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        tab(main, 5);
        assertNotNull(AppRun.withText(dialogView(), "You are currently not connected to the mobile data. Click Setting button to turn it on."));
        AppRun.withText(dialogView(), "Settings").performClick();
        // The Settings button opens the general settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        saved = new JSONArray(prefs.getSavedData());
        // Opening the tab has dropped 3002 as well, leaving only 3001 and its record.
        assertEquals("[\"3001\"]", saved.getJSONArray(0).toString());
        assertEquals("3001", saved.getJSONObject(1).getString("campaignKey"));
        assertEquals(2, saved.length());

        list = tabFragment(main, DealsFragment2.class).getView();
        // The card shows the credited 5 MB against the offer's 100 MB.
        assertNotNull(AppRun.withText(list, "5.0MB of 100MB added"));
        card(list, "ChatNow").performClick();
        AppRun.settle(500);
        // ChatNow (3002) is not installed, so the tap opens its offer page.
        assertEquals("3002", ((OfferDescFragment) AppRun.shownFragment(main)).offer.campaignKey);
    }

    // A mobile-data offer's traffic while wifiOnly is on is never counted, not even once it is off.
    @Test
    public void wifiOnlyTrafficIsNotCountedLater() throws Exception {
        installApp("p1", 1);
        UidTraffic.BYTES.put(1, 1000L);
        AppPrefs prefs = new AppPrefs(context);
        // One record, key "a", dataType 0, with its counter at 0.
        prefs.setSavedData(new JSONArray().put(new JSONArray().put("a")).put(new JSONObject().put("packageName", "p1")
                .put("dataType", 0).put("data", 0).put("last_data_count", 0).put("isApp", 0)).toString());
        // The service is only built, not created, because calculateUsage is called directly.
        DataUsageCalculatorService service = Robolectric.buildService(DataUsageCalculatorService.class).get();

        // This first call takes the 1000-byte reading as the baseline.
        service.calculateUsage(context, true);
        DataUsageCalculatorService.wifiOnly = true;
        UidTraffic.BYTES.put(1, 5000L);
        // Growth from 1000 to 5000 (4000 bytes) happens while wifiOnly is set.
        service.calculateUsage(context, false);
        DataUsageCalculatorService.wifiOnly = false;
        UidTraffic.BYTES.put(1, 5300L);
        service.calculateUsage(context, false);

        // Only the later 5000 to 5300 growth (300 bytes) is counted. The reading still moved on
        // while wifiOnly was set, so the 4000 bytes never reach the total.
        assertEquals(300, new JSONArray(prefs.getSavedData()).getJSONObject(1).getLong("data"));
    }

    // With 100 MB or more the header's data opens the plans: those beyond the user's data are
    // greyed out, a plan redeems into the balance; with less the data wallet shows.
    @Test
    public void dataPlansRedeemDataIntoTheBalance() throws Exception {
        // 550 MB sets which plans the user can afford.
        BackendServer.user("rich@example.com").put("totalDataMb", 550);
        MainFragmentActivity main = signIn("rich@example.com");
        main.findViewById(R.id.dataTR).performClick();
        AppRun.settle(800);
        LinearLayout plans = (LinearLayout) dialogView().findViewById(R.id.dataPlanLL);
        // The plan list has three children: child 1 can be redeemed, and child 2 is beyond 550 MB,
        // so its redeem button is hidden but keeps its space.
        assertEquals(3, plans.getChildCount());
        assertEquals(View.VISIBLE, plans.getChildAt(1).findViewById(R.id.redeemTV).getVisibility());
        assertEquals(View.INVISIBLE, plans.getChildAt(2).findViewById(R.id.redeemTV).getVisibility());

        plans.getChildAt(1).findViewById(R.id.redeemTV).performClick();
        AppRun.settle(800);
        // 550 − 50 = 500 MB taken by the redeemed plan.
        assertEquals(50, BackendServer.user("rich@example.com").getDouble("totalDataMb"), 0);
        assertEquals("Rs 545", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
        assertEquals("50MB", ((TextView) main.findViewById(R.id.dataBalTV)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations"));

        main.findViewById(R.id.dataTR).performClick();
        AppRun.settle(300);
        // At 50 MB, below the 100 MB minimum, the header opens the data wallet instead of the
        // plans.
        assertNotNull(AppRun.withText(dialogView(), "You must have minimum 100 MB to redeem data balance to your wallet."));
        assertNotNull(AppRun.withText(dialogView(), "50 MB"));
    }

    // The counter adds each app's traffic growth since the last reading (a restarted counter adds
    // its whole reading), marks apps gone, and keeps day totals only up to the offer's end date.
    @Test
    public void counterSumsEachAppsTrafficWithinTheDateWindow() throws Exception {
        for (int uid = 1; uid <= 3; uid++) {
            // Packages p1 to p3 get uids 1 to 3, with readings of 1000, 2000 and 3000 bytes.
            installApp("p" + uid, uid);
            UidTraffic.BYTES.put(uid, 1000L * uid);
        }
        JSONArray saved = new JSONArray().put(new JSONArray().put("a").put("b").put("c").put("d"));
        // Each row is {package, dataType, endDate in ddMMyyyy}. p2's end date is far ahead and
        // p3's has passed. "gone" is never installed.
        String[][] records = {{"p1", "0", ""}, {"p2", "2", "31122099"}, {"p3", "2", "01012000"}, {"gone", "0", ""}};
        for (String[] r : records) {
            saved.put(new JSONObject().put("packageName", r[0]).put("dataType", Integer.parseInt(r[1])).put("endDate", r[2])
                    .put("data", 0).put("last_data_count", 0).put("isApp", 0));
        }
        AppPrefs prefs = new AppPrefs(context);
        prefs.setSavedData(saved.toString());
        DataUsageCalculatorService service = Robolectric.setupService(DataUsageCalculatorService.class);
        // The stop flag is set right after setup, and the readings come from the direct calls
        // below.
        DataUsageCalculatorService.stopped = true;

        // The first call takes the baselines.
        service.calculateUsage(context, true);
        UidTraffic.BYTES.put(1, 1500L);
        UidTraffic.BYTES.put(2, 2700L);
        UidTraffic.BYTES.put(3, 3100L);
        // Growth since the baseline: p1 500, p2 700, p3 100.
        service.calculateUsage(context, false);
        UidTraffic.BYTES.put(1, 200L);
        // p1's counter falls to 200, as after a restart, so the whole 200 is added: 500 + 200 =
        // 700.
        service.calculateUsage(context, false);

        saved = new JSONArray(prefs.getSavedData());
        assertEquals(700, saved.getJSONObject(1).getLong("data"));
        assertEquals(700, saved.getJSONObject(2).getLong("data"));
        assertEquals(100, saved.getJSONObject(3).getLong("data"));
        String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // The today key uses the same ddMMyyyy form as endDate. p2's end date has not come, so its
        // 700 is also kept under today.
        assertEquals(700, saved.getJSONObject(2).getJSONObject("dateWise").getLong(today));
        // p3's end date has passed: its 100 still counts, but no day total is kept.
        assertFalse(saved.getJSONObject(3).has("dateWise"));
        // The uninstalled "gone" record is marked isApp 1, while the installed p1 keeps 0.
        assertEquals(1, saved.getJSONObject(4).getInt("isApp"));
        assertEquals(0, saved.getJSONObject(1).getInt("isApp"));
    }

    // Free data stores each offer under its own key, 3001 beside a started 30011 listed before it,
    // and a started offer whose app has no launch screen opens nothing when tapped.
    @Test
    public void freeDataKeysStayExactAndAnAppWithoutLaunchScreenOpensNothing() throws Exception {
        // StreamIt is installed with no launcher activity.
        installApp("com.example.streamit", 0);
        JSONArray offers = BackendServer.data().getJSONArray("dataOffers");
        // A copy of the first offer under key 30011 is listed before 3001 and 3002.
        JSONObject tuneBox = new JSONObject(offers.getJSONObject(0).toString()).put("campaignKey", "30011")
                .put("appName", "TuneBox").put("packageName", "com.example.tunebox");
        BackendServer.data().put("dataOffers", new JSONArray().put(tuneBox).put(offers.get(0)).put(offers.get(1)));
        MainFragmentActivity main = signIn("free@example.com");
        // The backend marks 30011 as started for this user.
        BackendServer.user("free@example.com").getJSONObject("deals").put("30011", new JSONObject().put("use_data", 0));

        tab(main, 5);
        AppPrefs prefs = new AppPrefs(context);
        // On opening free data, the key list holds only the started 30011.
        assertEquals("[\"30011\"]", new JSONArray(prefs.getSavedData()).getJSONArray(0).toString());
        card(tabFragment(main, DealsFragment2.class).getView(), "StreamIt").performClick();
        AppRun.settle(300);
        AppRun.withText(dialogView(), "OK").performClick();
        AppRun.settle(1000);
        JSONArray saved = new JSONArray(prefs.getSavedData());
        // 3001 is a prefix of 30011, yet it gets its own key and its own record at index 2.
        assertEquals("[\"30011\",\"3001\"]", saved.getJSONArray(0).toString());
        assertEquals("3001", saved.getJSONObject(2).getString("campaignKey"));

        // Leaving the tab and coming back shows the started StreamIt card with 0.0MB added.
        tab(main, 4);
        tab(main, 5);
        View list = tabFragment(main, DealsFragment2.class).getView();
        assertNotNull(AppRun.withText(list, "0.0MB of 100MB added"));
        // Earlier started activities are drained so the check after the tap sees only what the tap
        // starts. The loop has no body.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // activities started before the tap
        }
        card(list, "StreamIt").performClick();
        AppRun.settle(300);
        // With no launch screen, tapping the started offer starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
