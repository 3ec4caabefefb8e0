package com.galdara.boltahai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): mvn test -Dtest=StartApp. Starts the stand-in backend, then the
 * manifest's launcher activity on a device with mobile data, follows the app into its own
 * activities and prints what shows; the screenshot goes to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Mobile data on, so the app takes its online path.
        AppRun.network(true);
        AppRun.server();
        Activity activity = AppRun.start(new Intent());
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        Fragment fragment = AppRun.shownFragment(activity);
        if (fragment != null) {
            System.out.println("Fragment: " + fragment.getClass().getSimpleName());
        }
        System.out.println("Shows: " + AppRun.texts(activity.getWindow().getDecorView()));
        // peek leaves the request in place, so it can be read twice; null when nothing asked for a
        // result.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivityForResult().intent;
        if (asked != null) {
            System.out.println("Asks for: " + asked + " " + asked.getExtras());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppRun.texts(dialog.getWindow().getDecorView()));
        }
        // The screenshot has real pixels only under the native graphics mode set on the class.
        System.out.println("Screenshot: " + AppRun.screenshot(activity.getWindow().getDecorView(), "start").getAbsolutePath());
    }
}
