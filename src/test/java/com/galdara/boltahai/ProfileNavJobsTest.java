/*
 * Robolectric tests that drive the app end to end: each one signs in through the login screen with
 * signIn, then clicks real views through tap, slide and menu, and checks both what the screen
 * shows and what BackendServer holds for the user. The helpers run the main looper's clock and
 * call AppRun.settle so that animations, delayed work and server answers finish before an
 * assertion reads state. Static state outlives a single test (the server's data, AppPrefs lists,
 * flags on HistoryListFragment and MainFragmentActivity), so tearDown clears it after each one.
 * Every test here begins with signIn, which starts the server before any screen opens.
 * Gallery.path is one static field read by both content providers.
 */
package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.services.MyCustomReceiver;
import com.galdara.boltahai.utils.AppPrefs;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs run as a user runs them: settings, referral, coupon, history, help and the
 * app's navigation, from the launcher, through the real screens, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileNavJobsTest {

    /**
     * Runs after each test because the cleared values are static and survive into the next test in
     * the same process; without it a later test would meet earlier users, app lists, a pending
     * history refresh or a main screen that believes a web page or back stack is shown.
     */
    @After
    public void tearDown() throws Exception {
        BackendServer.reset();
        AppPrefs.appList.clear();
        AppPrefs.selectedAppList.clear();
        HistoryListFragment.refreshNeeded = false;
        // The chained assignment sets all three static flags to false in one statement.
        MainFragmentActivity.hasBackStack = MainFragmentActivity.isWebViewShown = MainFragmentActivity.isTaskWebShown = false;
    }

    /** Launches the app on a phone whose SIM is Indian and signs in through LoginActivity. */
    static MainFragmentActivity signIn(String email) throws Exception {
        // The network is switched on and the server started before the launch, ahead of any screen
        // that sends requests.
        AppRun.network(true);
        AppRun.server();
        // Set before the launch so that anything the app reads at start already sees the SIM
        // country code "in".
        shadowOf((TelephonyManager) AppRun.context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // Both the GPS and the network providers are turned off, so no location is available from
        // either.
        LocationManager lm = (LocationManager) AppRun.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The empty Intent is handed to AppRun.start, and the screen it returns is what enter
        // drives as the login screen.
        Activity login = AppRun.start(new Intent());
        // A null from enter still passes the cast, because Java casts null to any class, and fails
        // only later when a test first uses it.
        return (MainFragmentActivity) enter(login, email);
    }

    /** Picks the account in the login screen's chooser, taps sign-in and follows into the app. */
    static Activity enter(Activity login, String email) throws Exception {
        // Polls at most 40 rounds of 200 ms settled time, about 8 seconds in all, and stops at the
        // first non-null activity AppRun.follow reports for login; if none appears, null is
        // returned.
        AppRun.signIn(login, email);
        Activity main = null;
        for (int i = 0; i < 40 && main == null; i++) {
            AppRun.settle(200);
            main = AppRun.follow(login);
        }
        return main;
    }

    /** Taps a view, lets the clock run (drawer animations, delayed work) and the answers arrive. */
    static void tap(View v) {
        v.performClick();
        // 500 ms of main-looper clock runs postDelayed work and animations first, then settle
        // gives the requests the click set off time to be answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRun.settle(400);
    }

    /**
     * Looked up afresh at every call, so after a tap that swaps one dialog for another the newest
     * dialog is the one searched.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Sets the text with no key events; only text-change listeners see it, so submitting still
     * needs a tap or an Enter key.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Only texts inside the view with id frame are collected, so assertions leave out the rest of
     * the window.
     */
    static List<String> shown(Activity a) {
        return AppRun.texts(a.findViewById(R.id.frame));
    }

    /**
     * Tests read this record to see what requests changed on the server, not only what the screen
     * claims.
     */
    static JSONObject user(String email) {
        return BackendServer.user(email);
    }

    /**
     * Gives the newest toast's text only; where an extra toast must be ruled out,
     * ShadowToast.shownToastCount is compared instead.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view (null: presses back) and draws frames while the clock runs, so that the drawer's slide ends. */
    static void slide(Activity a, View v) {
        // Null takes the activity's back path, which the navigation test uses to close an open
        // drawer.
        if (v == null) {
            a.onBackPressed();
        } else {
            v.performClick();
        }
        View decor = a.getWindow().getDecorView();
        // The bitmap has the decor's size; a decor of zero width or height makes createBitmap
        // throw, so the window must be laid out before slide runs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms make one second of clock time, with a frame drawn after each
        // round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        AppRun.settle(300);
    }

    /** Opens the title bar's menu and picks an item. */
    static void menu(Activity a, int item) {
        tap(a.findViewById(R.id.subMenuIV));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is looked up by id and passed straight to the popup's click listener, as a
        // click on that row would; an id the menu lacks gives findItem null, and the listener gets
        // null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppRun.settle(300);
    }

    /** The picture the settings screen shows is the one at url: the loader holds it for display. */
    static void showsPicture(View picture, String url) {
        // This only proves that some bitmap is shown.
        assertTrue(((ImageView) picture).getDrawable() instanceof BitmapDrawable);
        // The loader's memory cache must hold at least one decoded bitmap under exactly this url,
        // which links the shown picture to it.
        assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    /** The first shown view under root with the given id, or the first shown TextView with the given text. */
    static View find(View root, int id, String text) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so a match inside
        // hidden content is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With text null only the id is compared; otherwise id is ignored and only a TextView with
        // exactly equal text matches, as in the call with id 0 and "Task Wall".
        if (text == null ? root.getId() == id : root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The instanceof check sits in the loop condition, so a plain View runs no rounds; the
        // search is depth first, children in index order, and the parent is tested before them.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A photo saved as a PNG file. */
    static File photo(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Parent directories are made first because the camera's output path or the cache path may
        // not exist yet; a false from mkdirs when they already exist is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The quality 100 has no effect for PNG, which is lossless.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The phone's gallery: the one picture it holds, with its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric builds the provider; Photos reads the
         * same field.
         */
        static String path;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        public String getType(Uri uri) { return "image/png"; }

        /**
         * Writes change nothing: insert gives no uri, and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photos app's provider: it names its pictures but gives no file path, only their bytes. */
    public static class Photos extends Gallery {
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
            c.addRow(new Object[] {"hills.png"});
            return c;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every uri opens the file at Gallery.path read-only, whatever mode is asked; a
            // missing file makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void settingsShowProfileAndSaveNameAndAgeOnce() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        // Five seconds of clock time let delayed start-up work finish before the profile row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(main.findViewById(R.id.userDetailsRL));
        assertTrue(AppRun.shownFragment(main) instanceof SettingFragment);
        assertTrue(shown(main).containsAll(Arrays.asList("Rich Tester", "30", "rich@example.com", "9876543210", "0 MB", "India")));

        tap(main.findViewById(R.id.nameFL));
        // An empty name submitted with Enter must be refused with the compulsory-fields toast and
        // send nothing.
        type(main.findViewById(android.R.id.content), R.id.nameET, "");
        // Only the key-down event is sent, so the screen has to act on ACTION_DOWN of Enter.
        main.findViewById(R.id.nameET).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.fields_compulsary_msg), toast());

        tap(main.findViewById(R.id.nameFL));
        type(main.findViewById(android.R.id.content), R.id.nameET, "Asha Rao");
        // Counting toasts before Enter catches a doubled request: two toasts would fail here even
        // if the last text were right.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.nameET).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppRun.settle(800);
        assertEquals("one request, one answer", toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Your profile has been updated.", toast());
        assertEquals("Asha Rao", user("rich@example.com").getString("userName"));

        // The age row is tapped twice: the first tap opens the field, and the second is expected
        // to save what was typed.
        tap(main.findViewById(R.id.ageTR));
        type(main.findViewById(android.R.id.content), R.id.ageET, "31");
        tap(main.findViewById(R.id.ageTR));
        assertEquals("31", user("rich@example.com").getString("age"));
        assertTrue(shown(main).containsAll(Arrays.asList("Asha Rao", "31")));
    }

    @Test
    public void settingsPictureFromCameraAndGalleryIsUploadedAndShown() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.userDetailsRL));
        View picture = main.findViewById(R.id.userIV);

        // The picture opens a dialog whose btChange leads to a second one with camera and gallery
        // buttons; each dialog() call reads whichever dialog is open at that moment.
        tap(picture);
        tap(dialog().findViewById(R.id.btChange));
        tap(dialog().findViewById(R.id.btCam));
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app picks where the camera writes; the test writes a photo to that path, playing the
        // camera's part, then returns RESULT_OK with no data intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // 2.5 seconds of settled time cover the upload and the image loader's decode.
        AppRun.settle(2500);
        String first = user("rich@example.com").getString("profileImage");
        assertTrue(first.contains("/uploads/profile/"));
        showsPicture(picture, first);

        Gallery.path = photo(new File(main.getCacheDir(), "beach.png")).getPath();
        // Under MediaStore's authority the app's lookup for the picked id 7 reaches Gallery, which
        // answers with beach.png's path whatever the id.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        tap(picture);
        tap(dialog().findViewById(R.id.btChange));
        tap(dialog().findViewById(R.id.btGal));
        Intent gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        AppRun.settle(2500);
        // A second upload must store a url different from the camera one.
        assertFalse(first.equals(user("rich@example.com").getString("profileImage")));
        showsPicture(picture, user("rich@example.com").getString("profileImage"));

        // A picture picked from an app that gives no file path is read from its content address.
        String second = user("rich@example.com").getString("profileImage");
        // Photos reads this same static field in openFile; the file name matches the DISPLAY_NAME
        // that Photos reports.
        Gallery.path = photo(new File(main.getCacheDir(), "hills.png")).getPath();
        Robolectric.setupContentProvider(Photos.class, "com.example.photos");
        tap(picture);
        tap(dialog().findViewById(R.id.btChange));
        tap(dialog().findViewById(R.id.btGal));
        gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/9")));
        AppRun.settle(2500);
        assertFalse(second.equals(user("rich@example.com").getString("profileImage")));
        showsPicture(picture, user("rich@example.com").getString("profileImage"));
    }

    // The shown screen stays when the main screen is recreated (a rotation, or a restore after
    // the system ended the app).
    @Test
    public void recreatedMainScreenKeepsItsScreen() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.userDetailsRL));
        Instrumentation host = new Instrumentation();
        Bundle state = new Bundle();
        // Pause, save into the bundle, stop, destroy: the lifecycle is driven by hand in the order
        // the system uses before a recreation.
        host.callActivityOnPause(main);
        host.callActivityOnSaveInstanceState(main, state);
        host.callActivityOnStop(main);
        host.callActivityOnDestroy(main);
        // The system takes the window of a destroyed activity away.
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        // setup(state) runs create, start, restore, post-create and resume with the saved bundle
        // and the same intent on a new activity.
        main = Robolectric.buildActivity(MainFragmentActivity.class, main.getIntent()).setup(state).get();
        AppRun.settle(500);
        // The exact class is compared, so a subclass of SettingFragment or another screen fails.
        assertEquals(SettingFragment.class, AppRun.shownFragment(main).getClass());
        assertTrue(shown(main).containsAll(Arrays.asList("Rich Tester", "rich@example.com")));
    }

    @Test
    public void settingsPasswordSecureModePaypalAndForgot() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.userDetailsRL));

        tap(main.findViewById(R.id.passwordTR));
        // With no password typed the first change must be refused.
        tap(dialog().findViewById(R.id.btChange));
        assertEquals(main.getString(R.string.fields_compulsary_msg), toast());
        type(dialog(), R.id.etnewPass, "abc123");
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Your password has been changed.", toast());
        // Two rounds: "guess" is a wrong old password and must leave the password unchanged, then
        // "abc123" is right; only the last toast is checked, and the stored "newpw1" proves the
        // change.
        for (String old : new String[] {"guess", "abc123"}) {
            tap(main.findViewById(R.id.passwordTR));
            // Once a password exists, the old-password field must be visible.
            assertEquals(View.VISIBLE, dialog().findViewById(R.id.etoldPass).getVisibility());
            type(dialog(), R.id.etoldPass, old);
            type(dialog(), R.id.etnewPass, "newpw1");
            tap(dialog().findViewById(R.id.btChange));
        }
        assertEquals("Your password has been changed.", toast());
        assertEquals("newpw1", user("rich@example.com").getString("password"));

        tap(main.findViewById(R.id.secureModeTR));
        // btChange is tapped twice, once in the row's dialog and once in the dialog it leads to.
        tap(dialog().findViewById(R.id.btChange));
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Secure mode is on.", toast());
        assertTrue(user("rich@example.com").getBoolean("payoutSecured"));

        tap(main.findViewById(R.id.paypalSettingTR));
        // While secure mode is on, the PayPal dialog takes the e-mail in etoldPass and the account
        // password in etnewPass.
        type(dialog(), R.id.etoldPass, "asha@paypal.example");
        type(dialog(), R.id.etnewPass, "newpw1");
        tap(dialog().findViewById(R.id.btChange));
        // The confirmation appears inside the dialog rather than as a toast, and the tap below
        // answers it.
        assertTrue(AppRun.texts(dialog()).contains("Your PayPal e-mail has been updated."));
        assertEquals("asha@paypal.example", user("rich@example.com").getString("paypalEmail"));
        tap(dialog().findViewById(R.id.btChange));

        // Each pair is a typed password and its expected toast: empty is refused, a wrong one is
        // rejected, and the current "newpw1" turns secure mode off.
        String[][] tries = {{"", main.getString(R.string.fields_compulsary_msg)}, {"guess", "The password is wrong."},
                {"newpw1", "Secure mode is off."}};
        for (String[] attempt : tries) {
            tap(main.findViewById(R.id.secureModeTR));
            tap(dialog().findViewById(R.id.btChange));
            tap(dialog().findViewById(R.id.btChange));
            type(dialog(), R.id.etnewPass, attempt[0]);
            tap(dialog().findViewById(R.id.btChange));
            assertEquals(attempt[1], toast());
            // Dismissed each round so the next one starts again from the settings row.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(user("rich@example.com").getBoolean("payoutSecured"));
        // The local preference must agree with the server that payouts are no longer secured.
        assertFalse(new AppPrefs(main).isPayoutSecured());

        tap(main.findViewById(R.id.passwordTR));
        tap(dialog().findViewById(R.id.tvForgotPwd));
        // A forgotten password is replaced on the server, and the toast must quote the new one
        // with the account's e-mail.
        tap(dialog().findViewById(R.id.btChange));
        String reset = user("rich@example.com").getString("password");
        assertFalse(reset.equals("newpw1"));
        assertEquals("A new password was sent to rich@example.com: " + reset, toast());
    }

    @Test
    public void referralCodeAddedOnceThenReferrerSeesAndSharesLink() throws Exception {
        MainFragmentActivity main = signIn("global@example.com");
        tap(main.findViewById(R.id.userDetailsRL));
        tap(main.findViewById(R.id.referrerTV));
        tap(dialog().findViewById(R.id.referrerTV));
        tap(dialog().findViewById(R.id.btChange));
        assertEquals(main.getString(R.string.fields_compulsary_msg), toast());
        // 700001 is the code whose owner's userId must become this user's referrerId, as checked
        // two lines down.
        type(dialog(), R.id.etoldPass, "700001");
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Your referrer has been added.", toast());
        assertEquals(user("rich@example.com").getString("userId"), user("global@example.com").getString("referrerId"));
        tap(main.findViewById(R.id.referrerTV));
        TextView added = (TextView) dialog().findViewById(R.id.referrerTV);
        assertEquals(main.getString(R.string.referer_added), added.getText().toString());
        // Once added, the referrer text shows referer_added with no click listener, so a second
        // referrer can't be entered.
        assertFalse(added.hasOnClickListeners());
        ShadowDialog.getLatestDialog().dismiss();

        // The referrer signs in on a phone with a chat app that takes shared text.
        tap(main.drawerFragment.getView().findViewById(R.id.logoutIV));
        tap(dialog().findViewById(R.id.btChange));
        // A package with an activity that accepts ACTION_SEND of text/plain in the default
        // category is installed, so the share grid can offer it.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(main.getPackageManager()).installPackage(chat);
        ComponentName share = new ComponentName(chat.packageName, "com.example.chat.Share");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(share, filter);
        // AppRun.follow(main) gives the screen that logout led to, and enter signs in there as the
        // referrer.
        main = (MainFragmentActivity) enter(AppRun.follow(main), "rich@example.com");

        tap(main.findViewById(R.id.referralTR));
        assertTrue(AppRun.shownFragment(main) instanceof ReferralFragment);
        // The link is the server's base url plus "r/" and the referrer's code.
        String link = BackendServer.baseUrl() + "r/700001";
        // The friend counts once a phone number is verified: one friend, inactive, nothing earned.
        assertEquals("1", ((TextView) main.findViewById(R.id.inactiveFriends)).getText().toString());
        assertTrue(shown(main).containsAll(Arrays.asList("1", "Rs 0", link,
                "Invite friends with your code and earn Rs 10 for each friend who verifies a phone number.")));
        GridView grid = (GridView) main.findViewById(R.id.shareGrid);
        // The grid item at position 0 is clicked with a view from its own adapter, and the chat
        // share activity is expected to receive the message and link.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(share, sent.getComponent());
        assertEquals(main.getString(R.string.referal_msg) + " " + link, sent.getStringExtra(Intent.EXTRA_TEXT));
        // A long press on the link must copy it to the clipboard and confirm with a toast.
        main.findViewById(R.id.referralUrlTV).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.referral_copied), toast());
    }

    @Test
    public void couponCreditsOnceAndRefusesEmptyUsedAndUnknownCodes() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        View enter = main.findViewById(R.id.couponEnter);
        // Tapping with an empty field must give the no-coupon toast.
        tap(enter);
        assertEquals(main.getString(R.string.no_coupon_msg), toast());
        String[][] codes = {{"WELCOME10", "Rs 10 has been added to your wallet."},
                {"WELCOME10", "You have already used this coupon."}, {"NOSUCH", "This coupon code is not valid."}};
        for (String[] code : codes) {
            type(main.findViewById(android.R.id.content), R.id.couponET, code[0]);
            tap(enter);
            assertEquals(code[1], toast());
            // The balance stays 510 after every code: the first WELCOME10 takes it from 500 to
            // 510, and the repeat and the unknown code add nothing.
            assertEquals(510, user("rich@example.com").getDouble("balance"), 0);
            assertEquals("Rs 510", ((TextView) main.findViewById(R.id.balanceTV)).getText().toString());
        }
    }

    @Test
    public void historyListsRecordsReportsRechargeAndReloadsOnPush() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        long now = System.currentTimeMillis();
        JSONObject rich = user("rich@example.com");
        // Records are put straight into the server's data: a recharge of 20 to the phone number
        // and 100 of data for StreamIt, both stamped now.
        rich.getJSONArray("payouts").put(new JSONObject().put("id", "77").put("type", "recharge").put("app_name", "9876543210")
                .put("mojo", "20").put("time", now));
        rich.getJSONArray("dataHistory").put(new JSONObject().put("time", now).put("app_name", "StreamIt").put("data", "100"));

        tap(main.findViewById(R.id.row_history));
        assertTrue(shown(main).contains("You have not earned till now."));
        // The tab views are the children of the history tab strip's first child; the test expects
        // tab 0 for earnings, 1 for payouts and 2 for data.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.historyTabs)).getChildAt(0);
        tap(tabs.getChildAt(1));
        assertTrue(shown(main).contains("Rs 20"));
        // find returns only a visible reportTV, where findViewById could return one from a hidden
        // tab.
        tap(find(main.findViewById(R.id.frame), R.id.reportTV, null));
        tap(dialog().findViewById(R.id.reportTV));
        // The report must reach the server as the first entry in its reports log, naming the kind
        // and payout id 77.
        JSONObject report = BackendServer.log("reports").getJSONObject(0);
        assertEquals("missing_recharge", report.getString("kind"));
        assertEquals("77", report.getString("id"));

        // A coupon from the drawer earns, and then its push arrives.
        type(main.findViewById(android.R.id.content), R.id.couponET, "ONCE20");
        tap(main.findViewById(R.id.couponEnter));
        Bundle push = new Bundle();
        push.putString("adstuck_val", "You earned Rs 20");
        push.putString("id", "5");
        // The push goes straight to the messaging service's onMessageReceived with a RemoteMessage
        // built from a bundle holding a message text and an id.
        Robolectric.setupService(MyCustomReceiver.class).onMessageReceived(new RemoteMessage(push));
        // Reopening the earnings tab must now list the coupon where it was empty before.
        tap(tabs.getChildAt(0));
        assertTrue(shown(main).contains("Coupon ONCE20"));
        assertFalse(shown(main).contains("You have not earned till now."));
        tap(tabs.getChildAt(2));
        assertTrue(shown(main).containsAll(Arrays.asList("StreamIt", "100 MB")));
    }

    @Test
    public void helpOpensSupportScreensWithTheUsersIdentity() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        // The support identity is the userId, a dash and the mojo_clone_number string.
        String id = user("rich@example.com").getString("userId") + "-" + main.getString(R.string.mojo_clone_number);
        tap(main.findViewById(R.id.row_support));
        // Each row lists the views tapped for one screen: a row alone, or a row and a button in
        // the dialog it opens; Contact us and My requests both come from rtRL, through btChange
        // and btCancel.
        int[][] taps = {{R.id.kbRL}, {R.id.rtRL, R.id.btChange}, {R.id.rtRL, R.id.btCancel}, {R.id.lcRL}};
        String[] screens = {"Help Center", "Contact us", "My requests", "Live chat"};
        for (int i = 0; i < taps.length; i++) {
            tap(main.findViewById(taps[i][0]));
            if (taps[i].length > 1) {
                tap(dialog().findViewById(taps[i][1]));
            }
            // AppRun.follow gives the activity the tap started; List.toString joins its texts
            // after "[", so the first text, the screen title, must follow it.
            String text = AppRun.texts(AppRun.follow(main).getWindow().getDecorView()).toString();
            assertTrue(text, text.startsWith("[" + screens[i]));
            // Screens 0 to 2 get an e-mail and external id; live chat, index 3, gets department,
            // name, e-mail and the identity as phone.
            if (i < 3) {
                assertTrue(text, text.contains("email: rich@example.com-" + id + "\nexternal id: " + id));
            } else {
                assertTrue(text, text.contains("department: Boltahai\nname: Rich Tester\nemail: rich@example.com\nphone: " + id));
            }
        }
    }

    @Test
    public void navigationDrawerTitleBarMenuAndBack() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        slide(main, main.findViewById(R.id.menuIV));
        assertTrue(main.drawerFragment.isDrawerOpen());
        slide(main, null);
        assertFalse(main.drawerFragment.isDrawerOpen());

        // rows and screens are parallel arrays: row i must open screen i and leave the drawer
        // closed.
        int[] rows = {R.id.userDetailsRL, R.id.row_history, R.id.row_support, R.id.row_about, R.id.row_task};
        Class<?>[] screens = {SettingFragment.class, HistoryFragment.class, HelpFragment.class, AboutUsFragment.class,
                FrontPageFragment.class};
        for (int i = 0; i < rows.length; i++) {
            slide(main, main.findViewById(R.id.menuIV));
            slide(main, main.findViewById(rows[i]));
            assertEquals(screens[i], AppRun.shownFragment(main).getClass());
            assertFalse(main.drawerFragment.isDrawerOpen());
            // For the first row only, the title bar's back view must return to the front page.
            if (i == 0) {
                tap(main.findViewById(R.id.backIV));
                assertEquals(FrontPageFragment.class, AppRun.shownFragment(main).getClass());
            }
        }
        tap(main.findViewById(R.id.referralTR));
        assertEquals(ReferralFragment.class, AppRun.shownFragment(main).getClass());
        tap(main.findViewById(R.id.walletTR));
        assertTrue(AppRun.texts(dialog()).get(0).startsWith("Recharge"));
        ShadowDialog.getLatestDialog().dismiss();

        // items and pages are parallel: menu item i must load page i from the server's base url.
        int[] items = {R.id.action_tnc, R.id.action_privacy_policy};
        String[] pages = {"pages/tc.html", "pages/privacy.html"};
        for (int i = 0; i < items.length; i++) {
            menu(main, items[i]);
            TaskWebFragment web = (TaskWebFragment) AppRun.shownFragment(main);
            assertEquals(BackendServer.baseUrl() + pages[i], shadowOf(web.webView).getLastLoadedUrl());
            // Back must close the web page and return to the referral screen.
            main.onBackPressed();
            AppRun.settle(300);
            assertEquals(ReferralFragment.class, AppRun.shownFragment(main).getClass());
            if (i == 0) {
                // A load error that comes after the page was closed changes nothing.
                shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "net::ERR_FAILED", BackendServer.baseUrl() + pages[i]);
                AppRun.settle(100);
                assertEquals(ReferralFragment.class, AppRun.shownFragment(main).getClass());
            }
        }
        menu(main, R.id.action_about);
        assertEquals(AboutUsFragment.class, AppRun.shownFragment(main).getClass());

        // Back is pressed until the fragment back stack is empty, which leaves the front page.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            AppRun.settle(200);
        }
        // The task wall keeps its page history: back goes back in the page, then pops the screen.
        View wallRow = find(main.findViewById(R.id.frame), 0, "Task Wall");
        while (!wallRow.isClickable()) {
            wallRow = (View) wallRow.getParent();
        }
        tap(wallRow);
        TaskWebFragment wall = (TaskWebFragment) AppRun.shownFragment(main);
        String first = wall.webView.getUrl();
        String link = BackendServer.baseUrl() + "pages/tc.html";
        // The page's own WebViewClient sees the link click; the shadow's history is then filled by
        // hand.
        shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, link);
        // What the WebView records as its pages are visited.
        shadowOf(wall.webView).pushEntryToHistory(first);
        shadowOf(wall.webView).pushEntryToHistory(link);
        // The first back goes back within the page, keeping the same fragment shown.
        main.onBackPressed();
        AppRun.settle(300);
        assertEquals(wall, AppRun.shownFragment(main));
        assertEquals(first, wall.webView.getUrl());
        main.onBackPressed();
        AppRun.settle(300);
        assertEquals(FrontPageFragment.class, AppRun.shownFragment(main).getClass());
        // Back on the front page asks for confirmation, and the activity finishes only after
        // btChange is tapped.
        main.onBackPressed();
        assertTrue(AppRun.texts(dialog()).contains(main.getString(R.string.exit_msg) + " Boltahai?"));
        assertFalse(main.isFinishing());
        tap(dialog().findViewById(R.id.btChange));
        assertTrue(main.isFinishing());
    }
}
