package com.galdara.boltahai;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdara.boltahai.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the host does for the app in tests and in the start command: a device on mobile data, the
 * stand-in backend on the port of the app's base_url setting, the launcher activity resolved from the
 * manifest, the main looper idled while answers arrive, and the app's own activities followed.
 */
public class AppRun {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device is on mobile data (type names as a phone reports them), or has no network. */
    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the shadow's default networks, so only the one added below is listed.
        shadowOf(cm).clearAllNetworks();
        if (connected) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            // getTypeName reads mTypeName, so it is set to the name a phone reports for mobile
            // data.
            ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
            // Network has no public constructor; it is built by reflection with net id 1.
            shadowOf(cm).addNetwork(ReflectionHelpers.callConstructor(android.net.Network.class,
                    ClassParameter.from(int.class, 1)), info);
            shadowOf(cm).setActiveNetworkInfo(info);
        }
        // Applies to every network the shadow still lists, and marks each one disconnected when
        // there is no network.
        for (NetworkInfo each : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(each, "mTypeName", each.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            if (!connected) {
                shadowOf(each).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
        }
    }

    /**
     * Starts (or resets) the stand-in backend on the port of the app's base_url setting. Each test is
     * a fresh start of the app, so the process-wide flags that an earlier test's screens left go back
     * to their first values, as a new process would have them.
     */
    public static void server() throws Exception {
        MainFragmentActivity.isHistoryWebShown = MainFragmentActivity.isTaskWebShown = MainFragmentActivity.isWebViewShown = false;
        MainFragmentActivity.hasBackStack = MainFragmentActivity.paused = MainFragmentActivity.preferFirstFragment = false;
        MainFragmentActivity.updateDismissed = MainFragmentActivity.ratingPromptDisabled = false;
        LoginActivity.campId = null;
        TaskFragment.pendingOpenIndex = -1;
        com.galdara.boltahai.utils.FragmentRouter.getInstance().setPageType(0);
        // A base_url without an explicit port gives -1 from getPort.
        BackendServer.start(Uri.parse(context().getString(R.string.base_url)).getPort());
        // Reset after start, so state an earlier test left on an already running backend is
        // cleared.
        BackendServer.reset();
    }

    /** Idles the main looper for about ms milliseconds, so that background answers get handled. */
    public static void settle(long ms) {
        // Example: ms 300 idles about 15 times, 20 ms apart, plus once after the deadline.
        long end = System.currentTimeMillis() + ms;
        // do-while, so the looper is idled at least once even for ms 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without the final idle.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Handles what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the manifest names as launcher, as Android does. */
    public static Activity launch(Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        // get(0) throws when the manifest declares no launcher; with several, the first one listed
        // is used.
        ResolveInfo info = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        // extras must be an Intent; pass an empty one for none.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name).putExtras(extras);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Lets the answers to the first screen's requests arrive.
        settle(300);
        return activity;
    }

    /** Opens the app's own activity that the given one started last, or returns null. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Activities of other packages, and intents without a component, end the chain.
        if (next == null || next.getComponent() == null
                || !next.getComponent().getPackageName().equals(context().getPackageName())) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        settle(300);
        return activity;
    }

    /** Answers the sign-in screen's account chooser with email and taps Sign in, as a user does. */
    public static void signIn(Activity login, String email) {
        // Throws when the sign-in screen started nothing for a result.
        Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        // Tapped after the result, so the chosen account is already set.
        login.findViewById(R.id.btSignin).performClick();
    }

    /** Launches the app and follows it into the last of its own activities. */
    public static Activity start(Intent extras) throws Exception {
        Activity activity = launch(extras);
        // Each step follows the latest activity; the chain ends when it started none of the app's
        // own.
        for (Activity next = follow(activity); next != null; next = follow(activity)) {
            activity = next;
        }
        return activity;
    }

    /** The fragment shown in the activity's R.id.frame, if any. */
    public static Fragment shownFragment(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The texts of the visible TextViews under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A hidden view is skipped with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws a window's decor view into target/screens/NAME.png. */
    public static File screenshot(View decor, String name) throws Exception {
        // A view not laid out yet has size 0, which createBitmap rejects, so the bitmap is at
        // least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
