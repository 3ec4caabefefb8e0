/*
 * Stands in for the mediation starter in tests. startAdapters waits on the provider for its
 * parameters, keeps them in static fields, and returns one adapter whose video side only counts
 * shows and whose banner side does nothing. Tests read parameters and videosShown afterwards, and
 * since both are static they outlive a single test.
 */
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.VideoEventListener;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.mediator.MediationAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Test double of the starter class MediationCoordinator looks up by name: one network, "TestNet",
 * offering rewarded video and banners. It records the parameters it was started with and the videos
 * shown.
 */
public class MediationAdapterStarter {

    /**
     * Replaced by the provider's result on every startAdapters call.
     */
    public static Map<String, Object> parameters;
    /**
     * Incremented by every showVideo call and never reset here.
     */
    public static int videosShown;

    public static int getAdaptersCount() {
        return 1;
    }

    public static Map<String, MediationAdapter> startAdapters(Activity activity, Future<Map<String, Object>> provider)
            throws Exception {
        // get() blocks until the provider finishes, and a failure there is thrown out as the
        // declared Exception.
        parameters = provider.get();
        Map<String, MediationAdapter> adapters = new HashMap<>();
        // Lookups go by the key "TestNet", while getName supplies the display name.
        adapters.put("TestNet", new MediationAdapter() {
            @Override
            public String getName() {
                return "Test Network";
            }

            @Override
            protected VideoMediationAdapter<? extends MediationAdapter> getVideoAdapter() {
                return new VideoMediationAdapter<MediationAdapter>() {
                    @Override
                    public void showVideo(Activity activity, VideoEventListener listener, Map<String, String> extra) {
                        videosShown++;
                    }
                };
            }

            @Override
            protected InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialAdapter() {
                // Returning null means no interstitials, so supportsAdType reports false for
                // INTERSTITIAL.
                return null;
            }

            @Override
            protected BannerMediationAdapter<? extends MediationAdapter> getBannerAdapter() {
                return new BannerMediationAdapter<MediationAdapter>() {
                };
            }
        });
        return adapters;
    }
}
