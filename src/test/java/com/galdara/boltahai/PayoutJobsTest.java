package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdara.boltahai.server.BackendServer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.utils.AbstractGetNameTask;
import com.galdara.boltahai.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The wallet, mobile recharge and other payouts, run from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PayoutJobsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.network(true);
        AppRun.server();
    }

    @After
    public void tearDown() throws Exception {
        MainFragmentActivity.ratingPromptDisabled = false;
        BackendServer.reset();
    }

    /** Signs in through the launcher and LoginActivity as a user does; returns the main screen. */
    static MainFragmentActivity signIn(String email) throws Exception {
        Activity login = AppRun.start(new Intent());
        AppRun.signIn(login, email);
        // Waits at most 300 × 100 ms = 30 s for LoginActivity to start the next activity. A
        // sign-in that never gets there fails in follow.
        for (int i = 0; i < 300 && shadowOf(login).peekNextStartedActivity() == null; i++) {
            AppRun.settle(100);
        }
        MainFragmentActivity main = (MainFragmentActivity) AppRun.follow(login);
        settle();
        return main;
    }

    /** Idles the main looper until no request of the app is in flight (at most 30 s). */
    static void settle() {
        // The deadline stops a request that never ends from hanging the test. Past 30 s, settle
        // returns even while busy.
        long end = System.currentTimeMillis() + 30000;
        // The do-while idles at least once, so work the last step posted runs even when no request
        // is in flight.
        do {
            AppRun.settle(100);
        } while (busy() && System.currentTimeMillis() < end);
    }

    /** True while a thread of ApiClient runs, or a thread just started has not begun to. */
    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A non-daemon runnable thread with no frames yet may be about to enter ApiClient.
            // Counting it keeps settle from returning too early.
            if (thread.getValue().length == 0 && thread.getKey().getState() == Thread.State.RUNNABLE && !thread.getKey().isDaemon()) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // Matching by prefix also catches the nested and anonymous classes of ApiClient
                // and AbstractGetNameTask.
                if (frame.getClassName().startsWith(ApiClient.class.getName()) || frame.getClassName().startsWith(AbstractGetNameTask.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static List<String> shown() {
        return AppRun.texts(dialog());
    }

    /** Taps a view as a user does: a view the app has disabled for a moment is tapped once it is enabled again. */
    static void tap(View view) {
        // A view the app disables for a moment comes back on a timer. 3 s of looper time lets that
        // timer fire, and the assert then fails if it did not.
        if (!view.isEnabled()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertTrue(view.isEnabled());
        view.performClick();
        // Settling after the click lets the backend's answer land before the caller reads the
        // screen.
        settle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the payouts sheet's OTP form: the number, then the OTP the backend's answer gives. */
    static void payWithOtp(View payouts, String mobile) {
        type(payouts, R.id.etoldPass, mobile);
        tap(payouts.findViewById(R.id.btChange));
        // The OTP is taken as the last 6 characters of the sent message. A message shorter than 6
        // throws.
        String sent = text(dialog(), R.id.tvoldpass);
        // Closes the message dialog so the OTP field can be filled.
        tap(dialog().findViewById(R.id.btChange));
        type(payouts, R.id.etnewPass, sent.substring(sent.length() - 6));
        tap(payouts.findViewById(R.id.btChange));
    }

    /** The backend's last payout record of the user. */
    static JSONObject lastPayout(String email) throws Exception {
        JSONArray rows = BackendServer.user(email).getJSONArray("payouts");
        // An empty payouts array gives index -1, and getJSONObject throws.
        return rows.getJSONObject(rows.length() - 1);
    }

    /** A contacts provider holding one phone number, for the recharge form's contact picker. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row, whatever the uri or selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The picker must turn "+91 98765-01234" into "9876501234", dropping the country code,
            // spaces and dashes.
            cursor.addRow(new Object[] {"+91 98765-01234"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // Below the minimum recharge, the title bar's wallet shows the balance and the minimum.
    @Test
    public void walletShowsBalanceAndMinimum() throws Exception {
        MainFragmentActivity main = signIn("new@example.com");
        tap(main.findViewById(R.id.walletTR));
        assertEquals("Rs 0", text(dialog(), R.id.amountTV));
        assertEquals("You need to have a minimum balance of Rs.10 in your wallet to recharge.", text(dialog(), R.id.walletMsgTV));
    }

    // From the FAB menu, a picked contact's number is normalised into the field; the first
    // recharge asks for a rating (Rate opens the store), then the recharge goes and the new balance shows.
    @Test
    public void mobileRecharge() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.fab));
        tap(main.findViewById(R.id.fab1));
        View form = dialog();
        tap(form.findViewById(R.id.pickContactIV));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Registered before the result is delivered, because handling the result queries this
        // authority.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("9876501234", text(form, R.id.mobileNumET));
        ((Spinner) form.findViewById(R.id.operatorSP)).setSelection(4);
        type(form, R.id.amountET, "10");

        // Drains activities started so far, so the next getNextStartedActivity is the one "Rate"
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        tap(form.findViewById(R.id.rechargeTV));
        tap(dialog().findViewById(R.id.appirater_rate_button));
        assertEquals("market://details?id=com.galdara.boltahai", shadowOf(main).getNextStartedActivity().getDataString());
        tap(form.findViewById(R.id.rechargeTV));
        assertTrue(shown().toString(), shown().contains("Your recharge of Rs 10 to 9876501234 was successful."));
        // 500 - 10 = 490.
        assertEquals("Rs 490", text(main.getWindow().getDecorView(), R.id.balanceTV));
        assertEquals("JO", lastPayout("rich@example.com").getString("operator"));
    }

    // Recharge in international mode (the backend's flag): operators and their amounts come from the
    // backend, the number keeps its country code, and each missing field is named.
    @Test
    public void internationalRecharge() throws Exception {
        MainFragmentActivity main = signIn("global@example.com");
        MainFragmentActivity.ratingPromptDisabled = true;
        tap(main.findViewById(R.id.fab1));
        View form = dialog();
        assertEquals("+91", text(form, R.id.intCountryCodeTV));
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals("Enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.intMobileNumET, "9876543210");
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals("Select an operator", ShadowToast.getTextOfLatestToast());
        Spinner operator = (Spinner) form.findViewById(R.id.operatorSP);
        Spinner amount = (Spinner) form.findViewById(R.id.acharyaCircleSP);
        // Each pick is settled so its request to the backend ends before the next. After operator
        // 2, the amount spinner holds 3 entries.
        operator.setSelection(1);
        settle();
        operator.setSelection(2);
        settle();
        assertEquals(3, amount.getCount());
        amount.setSelection(1);
        tap(form.findViewById(R.id.rechargeTV));
        JSONObject row = lastPayout("global@example.com");
        assertEquals("+919876543210", row.getString("app_name"));
        assertEquals("102 30 INR", row.getString("operator") + " " + row.getString("mojo") + " " + row.getString("currency"));
        // The 30 INR amount takes global@ from 100 to 70.
        assertEquals("Rs 70", text(main.getWindow().getDecorView(), R.id.balanceTV));
    }

    // The recharge rules, opened from the drawer's payout row in secure and operator-circle mode: each
    // wrong field is named, a wrong password is refused by the backend, then the codes go.
    @Test
    public void rechargeValidation() throws Exception {
        // Turns on the password field and the operator-circle spinners, so the password and circle
        // are checked too.
        BackendServer.user("rich@example.com").put("payoutSecured", true).put("password", "secret1").put("acharyaRecharge", true);
        MainFragmentActivity main = signIn("rich@example.com");
        MainFragmentActivity.ratingPromptDisabled = true;
        tap(main.findViewById(R.id.row_payout));
        View form = dialog();
        type(form, R.id.mobileNumET, "98765");
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals("Enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.mobileNumET, "9876543210");
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        type(form, R.id.amountET, "20");
        tap(form.findViewById(R.id.rechargeTV));
        assertEquals("Enter a valid password", ShadowToast.getTextOfLatestToast());
        type(form, R.id.mojoPasswordET, "wrong");
        tap(form.findViewById(R.id.rechargeTV));
        // A wrong password passes the form's checks and is refused only by the backend, in a
        // dialog.
        assertTrue(shown().contains("The payout password is wrong."));
        type(form, R.id.mojoPasswordET, "secret1");
        ((Spinner) form.findViewById(R.id.acharyaOperatorSP)).setSelection(1);
        ((Spinner) form.findViewById(R.id.acharyaCircleSP)).setSelection(1);
        tap(form.findViewById(R.id.rechargeTV));
        JSONObject row = lastPayout("rich@example.com");
        assertEquals("2 MB 20", row.getString("operator") + " " + row.getString("circle") + " " + row.getString("mojo"));
    }

    // Other payouts: the country spinner lists the backend's countries and its cards and products show;
    // a gift card, Paytm, a coupon (with its OTP), a product and PayPal each ask what they need and the
    // balance drops by their amounts.
    @Test
    public void otherPayouts() throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.fab2));
        View payouts = dialog();
        Spinner country = (Spinner) payouts.findViewById(R.id.countrySp);
        assertEquals(2, country.getCount());
        assertEquals("India United States", country.getItemAtPosition(0) + " " + country.getItemAtPosition(1));
        List<String> cards = AppRun.texts(payouts.findViewById(R.id.giftcardParentLL));
        assertTrue(cards.toString(), cards.contains("Amazon Gift Card") && cards.contains("Paytm Cash") && !cards.contains("PayPal"));
        tap(payouts.findViewById(R.id.productsTV));
        assertTrue(AppRun.texts(payouts.findViewById(R.id.productParentLL)).contains("Flipkart voucher, free or 50% off"));
        tap(payouts.findViewById(R.id.giftcardTV));

        // withText finds the label. Its parent is the card that takes the tap.
        tap((View) AppRun.withText(payouts, "Rs100").getParent());
        assertTrue(shown().contains("Do you want to make this payout?"));
        tap(dialog().findViewById(R.id.btChange));
        // 500 - 100 = 400. Later steps take off 50, 20, 30 and 300, ending at 0.
        assertEquals("Rs 400", text(main.getWindow().getDecorView(), R.id.balanceTV));

        tap((View) AppRun.withText(payouts, "Rs50").getParent());
        type(dialog(), R.id.etoldPassPaytm, "9876543210");
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Rs 350", text(main.getWindow().getDecorView(), R.id.balanceTV));

        tap((View) AppRun.withText(payouts, "Rs20").getParent());
        assertEquals(View.VISIBLE, payouts.findViewById(R.id.otpTR).getVisibility());
        payWithOtp(payouts, "9876543210");
        assertEquals("Rs 330", text(main.getWindow().getDecorView(), R.id.balanceTV));

        tap(payouts.findViewById(R.id.productsTV));
        tap(payouts.findViewById(R.id.productParentLL).findViewById(R.id.offerIV));
        tap(dialog().findViewById(R.id.tvUpdateAge));
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Rs 300", text(main.getWindow().getDecorView(), R.id.balanceTV));
        tap(payouts.findViewById(R.id.giftcardTV));

        // With the prompt on, this first change shows the rating prompt. The country is picked
        // again after "Later" before the cards are read.
        country.setSelection(1);
        settle();
        tap(dialog().findViewById(R.id.appirater_rate_later_button));
        country.setSelection(1);
        settle();
        cards = AppRun.texts(payouts.findViewById(R.id.giftcardParentLL));
        assertTrue(cards.toString(), cards.contains("PayPal") && !cards.contains("Amazon Gift Card"));
        tap((View) AppRun.withText(payouts, "$300").getParent());
        type(dialog(), R.id.etoldPass, "me@example.com");
        tap(dialog().findViewById(R.id.btChange));
        assertEquals("Rs 0", text(main.getWindow().getDecorView(), R.id.balanceTV));
        JSONArray rows = BackendServer.user("rich@example.com").getJSONArray("payouts");
        StringBuilder made = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            made.append(rows.getJSONObject(i).getString("type")).append(' ').append(rows.getJSONObject(i).getString("app_name")).append(';');
        }
        // The order of the rows is the order the payouts were made.
        assertEquals("giftcard Amazon Rs 100;paytm 9876543210;coupon Myntra 30% off;giftcard Flipkart voucher;paypal me@example.com;", made.toString());
    }

    /**
     * Asks an OTP for the goal, then sends it back once the backend can't be reached: the app says
     * there is no connection (its OK closes the app) and its progress dialog is closed.
     */
    static void otpWithoutConnection(String goal) throws Exception {
        MainFragmentActivity main = signIn("rich@example.com");
        tap(main.findViewById(R.id.fab2));
        View payouts = dialog();
        tap((View) AppRun.withText(payouts, goal).getParent());
        type(payouts, R.id.etoldPass, "9876543210");
        tap(payouts.findViewById(R.id.btChange));
        tap(dialog().findViewById(R.id.btChange));
        // Stopped only after the OTP was sent, so the connection fails only on sending it back.
        BackendServer.stop();
        type(payouts, R.id.etnewPass, "123456");
        tap(payouts.findViewById(R.id.btChange));
        assertTrue(shown().contains(main.getString(R.string.internet_connection_msg)));
        // Every dialog shown so far is checked, so a progress dialog left open anywhere fails.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.progress) != null);
        }
    }

    // A coupon's OTP without a connection.
    @Test
    public void couponOtpWithoutConnection() throws Exception {
        otpWithoutConnection("Rs20");
    }

    // The mRupee wallet's OTP without a connection.
    @Test
    public void walletOtpWithoutConnection() throws Exception {
        otpWithoutConnection("Rs40");
    }

    // The other payouts' rules, opened from the recharge dialog's link: too few points says so; the amount
    // pager's pages can be placed and dropped; a product's 50% off button locks itself, not the
    // first, and buys the second goal; the mRupee wallet is paid after an OTP to the phone, and the
    // title bar shows what is left.
    @Test
    public void otherPayoutRules() throws Exception {
        MainFragmentActivity main = signIn("global@example.com");
        tap(main.findViewById(R.id.fab1));
        tap(dialog().findViewById(R.id.otherPayoutsTV));
        View payouts = dialog();
        tap((View) AppRun.withText(payouts, "Rs250").getParent());
        assertTrue(shown().contains("You do not have enough balance for this payout."));

        // Three levels up from the label is the ViewPager. This is tied to the page layout's
        // nesting.
        ViewPager pager = (ViewPager) AppRun.withText(payouts, "Rs250").getParent().getParent().getParent();
        PagerAdapter adapter = pager.getAdapter();
        View page = (View) AppRun.withText(payouts, "Rs250").getParent().getParent();
        assertEquals(1, adapter.getItemPosition(page));
        // Dropping page 1 must take its views out, so the label is no longer found.
        adapter.destroyItem(pager, 1, page);
        assertNull(AppRun.withText(payouts, "Rs250"));

        tap(payouts.findViewById(R.id.productsTV));
        tap(payouts.findViewById(R.id.productParentLL).findViewById(R.id.offerIV));
        View offer = dialog();
        View first = offer.findViewById(R.id.tvUpdateAge);
        View second = offer.findViewById(R.id.tvUpdateReferer);
        // A plain click, so the enabled states are read right after it without settling.
        second.performClick();
        assertTrue(first.isEnabled());
        assertFalse(second.isEnabled());
        tap(dialog().findViewById(R.id.btChange));
        // global@ starts at 100. The second goal costs 15, leaving 85.
        assertEquals("Rs 85", text(main.getWindow().getDecorView(), R.id.balanceTV));

        tap(payouts.findViewById(R.id.giftcardTV));
        tap((View) AppRun.withText(payouts, "Rs40").getParent());
        payWithOtp(payouts, "9876500001");
        tap(dialog().findViewById(R.id.btChange));
        // Read as a double, hence the tolerance. 85 - 40 = 45.
        assertEquals(45, BackendServer.user("global@example.com").getDouble("balance"), 0.001);
        assertEquals("Rs 45", text(main.getWindow().getDecorView(), R.id.balanceTV));
        // The paid number is kept in AppPrefs.
        assertEquals("9876500001", new AppPrefs(main).getMRupeeMobNum());
        assertEquals("mrupee Wallet Rs 40", lastPayout("global@example.com").getString("type") + " " + lastPayout("global@example.com").getString("app_name"));
    }
}
