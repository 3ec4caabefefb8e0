package com.nativex.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    // The settings live on the one config ConfigManager holds, made on first use with debug and
    // analytics on; replacing it in ConfigManager changes what every setting reads.
    @Test
    public void settingsLiveOnTheManagersConfig() {
        // Drops any config an earlier test left, so the next read makes a new one with its
        // defaults.
        ConfigManager.getInstance().setConfig(null);
        assertTrue(AppConfig.isDebugEnabled());
        assertTrue(AppConfig.isAnalyticsEnabled());
        AppConfig.setAppId("app-1");
        AppConfig.setAnalyticsEnabled(false);
        assertEquals("app-1", AppConfig.getAppId());
        assertFalse(AppConfig.isAnalyticsEnabled());
        AppConfig config = ConfigManager.getInstance().getConfig();
        ConfigManager.getInstance().setConfig(null);
        // A config made anew has no app id.
        assertNull(AppConfig.getAppId());
        // Putting back the same object brings back its values, so the settings are read through
        // the held config and not copied.
        ConfigManager.getInstance().setConfig(config);
        assertEquals("app-1", AppConfig.getAppId());
    }
}
