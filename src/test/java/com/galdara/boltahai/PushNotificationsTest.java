package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.utils.AppPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.List;

/**
 * Push messages reach services.MyCustomReceiver as Firebase delivers them, and a
 * new push token reaches MyFirebaseInstanceIDService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * On Android, URLConnection.getContent() of an image is its stream; the JVM that hosts the
     * tests gives an AWT image source instead, so the host is made to answer as Android does.
     */
    @BeforeClass
    public static void androidContentHandlers() {
        // The content handler factory can be set only once per JVM and a second call throws an
        // Error, so the catch below lets every test class try to install it.
        try {
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String type) {
                    // Only image types get the raw stream; returning null for every other type
                    // leaves those to the JVM's own handlers.
                    return !type.startsWith("image/") ? null : new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class in this JVM
        }
    }

    @Before
    public void earningsLoaded() {
        // Each test starts with the earnings unmarked, so a true refreshNeeded afterwards can only
        // come from the push.
        HistoryListFragment.refreshNeeded = false;
    }

    @After
    public void resetStatics() {
        // The static main screen would otherwise reach into the next test.
        MainFragmentActivity.instance = null;
    }

    /** Runs the app's service that the manifest names for the intent, as the system does. */
    static Service deliver(Intent intent) throws Exception {
        // Uses the first service the manifest declares for the action, and throws if there is
        // none.
        String name = AppRun.context().getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        // Polls at most 200 rounds for the service to stop itself, then returns anyway, so callers
        // cannot rely on it having stopped.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            AppRun.settle(50);
        }
        return service;
    }

    /** Delivers a push with the given data pairs and returns the notification it posts, or null. */
    static Notification push(String... pairs) throws Exception {
        // A sender and message id as a Firebase delivery carries them; a pair with the same key
        // below overrides them.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(AppRun.context().getPackageName())
                .putExtra("from", "1234567890").putExtra("google.message_id", "0:1");
        // The pairs alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        NotificationManager manager = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A new notification is detected by the count growing, so a push that only replaces an
        // existing notification reads as null.
        int before = shadowOf(manager).getAllNotifications().size();
        deliver(intent);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().size() == before; i++) {
            AppRun.settle(50);
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The last listed notification is taken as the one this push posted.
        return all.size() == before ? null : all.get(all.size() - 1);
    }

    static Intent tap(Notification notification) {
        // Null when the notification has no content intent, as with the boarding-pass layout,
        // which acts only through its buttons.
        return notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    // Signing in makes the push token, which reaches MyFirebaseInstanceIDService and the backend.
    // A push with adstuck_val then posts its notification (image layout, tap to the special
    // campaign), stores and counts the message, refreshes the user's data and marks the earnings.
    @Test
    public void pushPostsNotificationStoresItAndRefreshes() throws Exception {
        AppRun.network(true);
        AppRun.server();
        Activity login = AppRun.start(new Intent());
        AppRun.signIn(login, "rich@example.com");
        AppRun.settle(1500);
        // The token event is read before following into the main screen, so no later start is
        // taken for it.
        Intent tokenEvent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MainFragmentActivity main = (MainFragmentActivity) AppRun.follow(login);

        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", tokenEvent.getAction());
        deliver(tokenEvent);
        // The token the backend stored at sign-in must be the one the service logged first.
        String token = BackendServer.user("rich@example.com").getString("parseid");
        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);

        // Set after sign-in, so "Rs 777" on screen can only come from the refresh the push starts.
        BackendServer.user("rich@example.com").put("balance", 777);
        // The push's analytics event is expected at exactly this index.
        int events = FirebaseAnalytics.getInstance(main).getEvents().size();
        Notification n = push("adstuck_val", "Your install is credited", "case", "3", "campaign_id", "c5", "id", "7",
                "appInstalledCount", "2", "icon", BackendServer.baseUrl() + "img/promo.png");
        // Lets storing, counting and the refresh finish after the notification is posted.
        AppRun.settle(1000);

        assertEquals(R.layout.notif_normal_case, n.bigContentView.getLayoutId());
        assertEquals(SplashScreen.class.getName(), tap(n).getComponent().getClassName());
        assertEquals("c5", tap(n).getStringExtra("campId"));
        AppPrefs prefs = new AppPrefs(main);
        assertTrue(prefs.getNotification().contains("Your install is credited"));
        assertEquals(1, prefs.getNotificationCount());
        assertEquals("Rs 777", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
        assertTrue(HistoryListFragment.refreshNeeded);
        assertEquals("InstallationUpdate", FirebaseAnalytics.getInstance(main).getEvents().get(events).first);
    }

    // Each case's tap: 0 the app, 1 the URL, 2 the store page (with an icon: the boarding-pass
    // layout: its first button opens the store, its second the app), 3 the campaign, 4 the deep
    // link; each notification keeps its own extras.
    @Test
    public void eachCaseTapsItsTarget() throws Exception {
        AppRun.server();
        String pkg = AppRun.context().getPackageName();
        Notification app = push("adstuck_val", "a", "case", "0", "id", "1");
        assertEquals(SplashScreen.class.getName(), tap(app).getComponent().getClassName());
        // A case 0 tap carries no extras at all, so no campaign or link can leak into it.
        assertNull(tap(app).getExtras());

        Notification url = push("adstuck_val", "b", "case", "1", "id", "2", "customdata", "http://news.example/today");
        assertEquals(Intent.ACTION_VIEW, tap(url).getAction());
        assertEquals(Uri.parse("http://news.example/today"), tap(url).getData());

        Notification store = push("adstuck_val", "c", "case", "2", "id", "3");
        assertEquals(Uri.parse("market://details?id=" + pkg), tap(store).getData());

        Notification link = push("adstuck_val", "d", "case", "4", "id", "4", "customdata", "http://app.example/5");
        assertEquals(SplashScreen.class.getName(), tap(link).getComponent().getClassName());
        assertEquals("http://app.example/5", tap(link).getStringExtra("deepLinkUrl"));

        Notification rich = push("adstuck_val", "e", "case", "2", "id", "5", "icon", BackendServer.baseUrl() + "img/p.png",
                "button_one", "Update", "button_two", "Open");
        assertEquals(R.layout.notif_boarding_pass, rich.bigContentView.getLayoutId());
        assertNull(rich.contentIntent);
        // Inflates the big view and clicks its buttons as the system would.
        View buttons = rich.bigContentView.apply(AppRun.context(), new FrameLayout(AppRun.context()));
        buttons.findViewById(R.id.origin_text_view).performClick();
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        buttons.findViewById(R.id.destination_text_view).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A campaign shown beside the deep link opens its own campaign; the link keeps its page.
        Notification camp = push("adstuck_val", "f", "case", "3", "id", "6", "campaign_id", "2001");
        assertEquals("2001", tap(camp).getStringExtra("campId"));
        assertNull(tap(camp).getStringExtra("deepLinkUrl"));
        // The earlier link notification is re-read after the campaign push to show its extras were
        // not overwritten.
        assertNull(tap(link).getStringExtra("campId"));
        // A campaign pushed without an id lends its campaign neither to the app notification shown
        // before it nor to a plain one after it.
        push("adstuck_val", "g", "case", "3", "campaign_id", "2002");
        push("adstuck_val", "h", "case", "0", "id", "8");
        NotificationManager manager = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The campaign pushed without an id is posted as notification 0; the plain one keeps its
        // id 8.
        assertEquals("2002", tap(shadowOf(manager).getNotification(0)).getStringExtra("campId"));
        assertNull(tap(shadowOf(manager).getNotification(8)).getExtras());
        // The first app notification still has no extras after both later pushes.
        assertNull(tap(app).getExtras());
    }

    // A push without adstuck_val posts, stores and counts nothing, but still marks the earnings.
    @Test
    public void pushWithoutValuePostsNothing() throws Exception {
        // Without adstuck_val the count never grows, so push waits its full rounds and returns
        // null.
        assertNull(push("case", "1", "customdata", "http://news.example/", "id", "9"));
        AppPrefs prefs = new AppPrefs(AppRun.context());
        assertEquals("", prefs.getNotification());
        assertEquals(0, prefs.getNotificationCount());
        assertTrue(HistoryListFragment.refreshNeeded);
    }
}
