package com.fyber.mediator;

import android.app.Activity;
import android.content.Context;

import com.fyber.SdkRuntime;
import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.ads.requests.AdRequest;
import com.fyber.ads.videos.mediation.VideoEventListener;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.cache.network.adapter.AdapterCache;
import com.fyber.errors.RequestError;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * @internal
 * Base class for the mediation modules of the Android SDK
 * to represent the network adapters
 */
public abstract class MediationAdapter {

    /**
     * Each cache is built lazily on the first request for its ad type and then kept for the life
     * of this adapter (the banner cache until a request brings another listener), so getCache
     * returns null for a type never requested.
     */
    private  AdapterCache<Boolean, RequestError> videoCache;
    private AdapterCache<Boolean, RequestError> interstitialCache;
    private AdapterCache<BannerAd, Object> bannerCache;
    private AdapterCache.Listener<BannerAd> bannerListener;

    /**
     * Returns the name of this adapter instance
     *
     * @return name for this adapter
     */
    public abstract String getName();

    /**
     * Connects to or loads any video ads that this adapter can provide
     * Then will check/verify if any Ad was loaded and ready to be shown
     *
     * @param context  to the current context for the Android Framework to function
     * @param request request object for this ad
     */
    public final Future<Boolean> requestRewardedVideo(final Context context, final AdRequest request) {
        // The null check is not synchronized; two threads making a first request together could
        // each build a cache, and the last one assigned wins.
        if (videoCache == null) {
            videoCache = SdkRuntime.getInstance().newCacheBuilder(getVideoAdapter()).build();
        }
        return videoCache.requestAd(context, request);
    }

    /**
     * Connects to or loads any banner ads that this adapter can provide
     *
     * @param context  to the current context for the Android Framework to function
     * @param request request object for this ad
     * @return a Future with the result (if there's a banner ad available)
     */
    public final Future<Boolean> requestBanner(final Context context, final AdRequest request, final AdapterCache.Listener<BannerAd> listener) {
        // The listener is bound when the cache is built, so a request with another listener
        // builds a new cache for it and its banner results go to that listener.
        if (bannerCache == null || listener != bannerListener) {
            bannerListener = listener;
            bannerCache = SdkRuntime.getInstance().newCacheBuilder(getBannerAdapter()).withListener(listener).build();
        }
        return bannerCache.requestAd(context, request);
    }

    /**
     * Called for every registered adapter by MediationCoordinator.dispatchMemoryLevel with the
     * level it is given. The default does nothing.
     */
    protected void onMemoryLevel(final int level) {
        // no-op. To be implemented by subclasses
    }

    /**
     * Displays any video ads for this module, if any are found
     *
     * @param activity        to the current activity for the Android Framework to function
     *                        and display the video view
     * @param extra           additional information passed to the adapter
     * @param videoEventQueue passes notifications to the caller about the current entity
     */
    public final void showRewardedVideo(final Activity activity, final VideoEventListener videoEventQueue, final Map<String, String> extra) {
        // An adapter without video support returns null here, and the call then silently does
        // nothing, with no event sent to the listener.
        if (getVideoAdapter() != null) {
            getVideoAdapter().showVideo(activity, videoEventQueue, extra);
        }
    }

    /**
     * A null return from a get*Adapter method means the network does not offer that ad type. Any
     * other AdType value is reported as unsupported.
     */
    public final boolean supportsAdType(final AdType adType) {
        switch (adType) {
            case REWARDED_VIDEO:
                return getVideoAdapter() != null;
            case INTERSTITIAL:
                return getInterstitialAdapter() != null;
            case BANNER:
                return getBannerAdapter() != null;
            default:
                return false;
        }
    }

    /**
     * Connects to or loads any interstitial ads that this adapter can provide
     *
     * @param context  to the current context for the Android Framework to function
     * @param request request object for this ad
     */
    public final Future<Boolean> requestInterstitial(final Context context, final AdRequest request) {
        if (interstitialCache == null) {
            interstitialCache = SdkRuntime.getInstance().newCacheBuilder(getInterstitialAdapter()).build();
        }
        return interstitialCache.requestAd(context, request);
    }

    /**
     * Displays any interstitial ads for this module, if any are found
     *
     * @param activity to the current activity for the Android Framework to function
     *                 and display the interstitial view
     * @param request  the request that produced a possibly cached offer to be shown
     */
    public final void showInterstitial(final Activity activity, final InterstitialRequest request) {
        final InterstitialMediationAdapter<? extends MediationAdapter> adapter = getInterstitialAdapter();
        if (adapter != null) {
            adapter.show(activity, request);
        }
    }

    protected abstract VideoMediationAdapter<? extends MediationAdapter> getVideoAdapter();

    protected abstract InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialAdapter();

    protected abstract BannerMediationAdapter<? extends MediationAdapter> getBannerAdapter();

    /**
     * Returns the raw cache as it stands. It is null until the matching request method has run at
     * least once.
     */
    public final AdapterCache getCache(final AdType adType) {
        switch (adType) {
            case REWARDED_VIDEO:
                return videoCache;
            case INTERSTITIAL:
                return interstitialCache;
            case BANNER:
                return bannerCache;
            default:
                return null;
        }
    }

}
