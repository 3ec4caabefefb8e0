/*
 * Tests two AdLauncher paths. One starts an interstitial from the Application context and checks
 * the Intent that Robolectric records instead of launching. The other passes a small AdRequest
 * subclass to launchFallback and counts how often openFallback is called.
 */
package com.nativex.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.core.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLauncherTest {

    // Started from a context that is not an activity, the interstitial opens in a new task with its
    // ad name and whether the user asked for it.
    @Test
    public void interstitialFromApplicationOpensInNewTask() {
        Application app = RuntimeEnvironment.getApplication();
        AdLauncher.startInterstitial(app, "Main_Menu_Screen", true);
        // Robolectric records the started activity, so its intent can be checked here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Main_Menu_Screen", intent.getStringExtra("mraidAdName"));
        assertTrue(intent.getBooleanExtra("mraidUserCall", false));
        // Checks that FLAG_ACTIVITY_NEW_TASK is set, since other flags may also be present.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // An ad that cannot be played opens its fallback unless its container is removable.
    @Test
    public void onlyNonRemovableAdsOpenTheirFallback() {
        FallbackRequest removable = new FallbackRequest(true);
        FallbackRequest kept = new FallbackRequest(false);
        AdLauncher.launchFallback(removable);
        AdLauncher.launchFallback(kept);
        assertEquals(0, removable.fallbacks);
        assertEquals(1, kept.fallbacks);
    }

    /**
     * Overrides only what launchFallback may read. The container name is fixed, video options are
     * null, and removable comes from the constructor.
     */
    private static class FallbackRequest extends AdRequest {
        private final boolean removable;
        /**
         * Package-private so the test can read how many times openFallback ran. With one
         * launchFallback call per request, the expected values are 0 or 1.
         */
        int fallbacks;

        FallbackRequest(boolean removable) {
            this.removable = removable;
        }

        @Override
        public String getContainerName() {
            return "container";
        }

        @Override
        public Object getVideoOptions() {
            return null;
        }

        @Override
        public boolean isRemovable() {
            return removable;
        }

        @Override
        public void openFallback() {
            fallbacks++;
        }
    }
}
