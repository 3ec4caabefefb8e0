// Stand-in for Fyber's SdkRuntime: the SDK's background executor and its ad-cache factory.
package com.fyber;

import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.cache.network.adapter.AdapterCache;
import com.fyber.errors.RequestError;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class SdkRuntime {

    private static final SdkRuntime instance = new SdkRuntime();

    /**
     * Grows as needed, so a task may wait on another task it submitted. Its threads are daemons and
     * never keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "fyber-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private SdkRuntime() {
    }

    public static SdkRuntime getInstance() {
        return instance;
    }

    /**
     * Runs the task on the SDK's background threads.
     */
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * A builder for the cache of a network's rewarded videos.
     */
    public AdapterCache.Builder<Boolean, RequestError> newCacheBuilder(VideoMediationAdapter<?> adapter) {
        return new AdapterCache.Builder<Boolean, RequestError>();
    }

    /**
     * A builder for the cache of a network's interstitials.
     */
    public AdapterCache.Builder<Boolean, RequestError> newCacheBuilder(InterstitialMediationAdapter<?> adapter) {
        return new AdapterCache.Builder<Boolean, RequestError>();
    }

    /**
     * A builder for the cache of a network's banners.
     */
    public AdapterCache.Builder<BannerAd, Object> newCacheBuilder(BannerMediationAdapter<?> adapter) {
        return new AdapterCache.Builder<BannerAd, Object>();
    }
}
