package com.fyber.mediator;

import android.app.Activity;
import android.content.Context;

import com.fyber.SdkRuntime;
import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.ads.requests.AdRequest;
import com.fyber.ads.videos.mediation.VideoEvent;
import com.fyber.ads.videos.mediation.VideoEventListener;
import com.fyber.cache.network.adapter.AdapterCache;
import com.fyber.mediator.builtin.DefaultMediationAdapter;
import com.fyber.utils.CollectionUtils;
import com.fyber.utils.Logger;
import com.fyber.utils.ParametersProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Process-wide singleton that maps lower-cased network names to their adapters. Every lookup
 * lower-cases with Locale.ENGLISH, so names match regardless of case and of the device locale.
 */
public final class MediationCoordinator {

    public static final MediationCoordinator instance = new MediationCoordinator();

    private Map<String, MediationAdapter> adapters;
    private boolean started;

    private MediationCoordinator() {
        started = false;
        adapters = new ConcurrentHashMap<>();
        // The built-in adapter is always present under "fyber", even if startMediation is never
        // called or fails.
        adapters.put("Fyber".toLowerCase(Locale.ENGLISH), new DefaultMediationAdapter());
    }

    public String getAdapterName(final String adapterId) {
        // A null adapterId throws NullPointerException. An unknown id gives an empty name.
        final MediationAdapter adapter = adapters.get(adapterId.toLowerCase(Locale.ENGLISH));

        return adapter != null ? adapter.getName() : "";
    }

    public Future<Boolean> requestRewardedVideo(final Context context, final AdRequest request) {
        final String adapterId = request.getNetworkName();
        // The network name from the request picks the adapter. An unregistered name does not
        // throw; the caller gets a Future that resolves to false.
        final MediationAdapter adapter = adapters.get(adapterId.toLowerCase(Locale.ENGLISH));

        if (adapter != null) {
            return adapter.requestRewardedVideo(context, request);
        } else {
            return falseFuture();
        }
    }

    public Future<Boolean> requestBanner(final Context context, final AdRequest request, final AdapterCache.Listener<BannerAd> listener) {
        final String adapterId = request.getNetworkName();
        final MediationAdapter adapter = adapters.get(adapterId.toLowerCase(Locale.ENGLISH));

        if (adapter != null) {
            return adapter.requestBanner(context, request, listener);
        } else {
            return falseFuture();
        }
    }

    /*
     * Gets a future that always resultantly produces false.
     * Used when no adapter is registered for the requested network.
     */
    private Future<Boolean> falseFuture() {
        // Goes through the SDK executor rather than returning a completed Future, so callers get
        // the same kind of Future whether or not an adapter exists.
        return SdkRuntime.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
    }

    public void dispatchMemoryLevel(final int level) {
        // The map is never empty because of the built-in adapter, so this check only guards
        // against an empty collection.
        if (CollectionUtils.isNotEmpty(adapters)) {
            for (final MediationAdapter adapter : adapters.values()) {
                adapter.onMemoryLevel(level);
            }
        }
    }

    /**
     * Will display video ads for certain mediation adapter/network, if available
     *
     * @param activity        to the current activity for the Android Framework to function
     *                        and display the video view
     * @param adapterId       given name from the adapter
     * @param extra           additional information passed to the adapter
     * @param videoEventQueue passes notifications to the caller about the current entity
     */
    public void showRewardedVideo(final Activity activity, final String adapterId,
                                  final Map<String, String> extra,
                                  final VideoEventListener videoEventQueue) {
        // The original adapterId, not the lower-cased one, is passed to the listener in the
        // not-integrated event, so the caller sees the name as given.
        final String normalizedAdapterId = adapterId.toLowerCase(Locale.ENGLISH);

        if (supportsAdType(normalizedAdapterId, AdType.REWARDED_VIDEO)) {
            final MediationAdapter adapter = adapters.get(normalizedAdapterId);
            // supportsAdType has just confirmed that the adapter is present, so this get cannot
            // return null unless the map changes between the two calls.
            adapter.showRewardedVideo(activity, videoEventQueue, extra);

        } else {
            // The listener always hears back: if the network is unknown or has no video adapter,
            // it gets AdapterNotIntegrated instead of a show.
            videoEventQueue.onVideoEvent(adapterId, getAdapterName(adapterId), VideoEvent.AdapterNotIntegrated, extra);
        }
    }

    /**
     * Will display interstitial ads for certain mediation adapter/network, if available
     *
     * @param activity to the current activity for the Android Framework to function
     * @param request  the request that produced a possibly cached offer to be shown
     * @return false if no supported adapter found, true if show called
     */
    public boolean showInterstitial(final Activity activity, final InterstitialRequest request) {

        // A request without an AdRequest cannot name a network, so it is treated as unsupported
        // and returns false.
        final AdRequest adRequest = request.getAdRequest();
        if (adRequest != null) {
            final String normalizedAdapterId = adRequest.getNetworkName().toLowerCase(Locale.ENGLISH);
            if (supportsAdType(normalizedAdapterId, AdType.INTERSTITIAL)) {
                final MediationAdapter adapter = adapters.get(normalizedAdapterId);
                adapter.showInterstitial(activity, request);
                // true only means show was handed to the adapter. It does not mean an ad was
                // actually displayed.
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the mediation adapters found through MediationAdapterStarter, only on the first call
     *
     * @param activity to the current activity for the Android Framework to function
     * @param provider supplies the map handed to the adapters on start; may be null
     * @return false if starting the adapters failed, true otherwise
     */
    public boolean startMediation(final Activity activity, final ParametersProvider provider) throws InterruptedException, ExecutionException {
        // started is set before the work runs and is never reset. Later calls return true even if
        // the first start failed, and the flag is not synchronized.
        if (!this.started) {
            this.started = true;
            final Future<Boolean> startFuture = SdkRuntime.getInstance().submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    try {
                        // The starter class is looked up by name through reflection, so a missing
                        // class is a normal outcome that is logged and returns false, not a crash.
                        Class<?> clazz = Class.forName("com.fyber.mediation.MediationAdapterStarter");
                        // Throws ClassCastException if getAdaptersCount does not return an
                        // Integer. That exception is caught below and reported as a start failure.
                        if ((Integer) clazz.getMethod("getAdaptersCount").invoke(null) > 0){

                            // The parameters are handed over as a Future so the starter decides
                            // when to wait for them. A null provider gives an empty map instead.
                            final Future<Map<String, Object>> providerFuture = SdkRuntime.getInstance().submit(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() {
                                    Map<String, Object> allParameters;
                                    if (provider != null) {
                                        allParameters = provider.getParameters();
                                    } else {
                                        allParameters = new HashMap<>();
                                    }
                                    return allParameters;
                                }
                            });

                            // Unchecked cast. A null result would throw on isEmpty and be caught
                            // below as a failure.
                            final Map<String, MediationAdapter> startedAdapters = (Map<String, MediationAdapter>) clazz.getMethod("startAdapters", Activity.class, Future.class)
                                    .invoke(null, activity, providerFuture);

                            if (!startedAdapters.isEmpty()) {
                                for (final Map.Entry<String, MediationAdapter> entry : startedAdapters.entrySet()) {
                                    // Keys are lower-cased the same way lookups are. A started
                                    // adapter named "Fyber" in any case replaces the built-in one.
                                    adapters.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
                                }
                            }
                        } else {
                            Logger.debug("MediationCoordinator", "No mediation adapters to start");
                        }
                    } catch (ClassNotFoundException e) {
                        Logger.debug("MediationCoordinator", "There was an issue starting mediation for this session");
                        Logger.debug("MediationCoordinator",
                                "MediationAdapterStarter class was not found. (if you're currently not using mediation, disregard this message)\n" +
                                        "It could mean that there's a proguard entry missing - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"\n" +
                                        "Or the annotation processor did not run at compile time.");
                        return false;
                    } catch (Exception e) {
                        Logger.debug("MediationCoordinator", "There was an issue starting mediation for this session - " + e.getMessage());
                        Logger.debug("MediationCoordinator",
                                "Make sure you're currently using 'fyber-annotations-compiler' 1.5.+ \n" +
                                        "and that you have following proguard entry - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"");
                        return false;
                    }

                    Logger.debug("MediationCoordinator", "Finished sending \"start\" to all the adapters");
                    return true;
                }
            });
            // Blocks the calling thread until the start task finishes. Interrupts and execution
            // errors propagate to the caller.
            return startFuture.get();
        } else {
            return true;
        }
    }

    public boolean supportsAdType(final String adapterId, final AdType adType) {
        final MediationAdapter adapter = adapters.get(adapterId.toLowerCase(Locale.ENGLISH));
        // Unknown adapters report false for every ad type. A null adapterId throws.
        return adapter != null ? adapter.supportsAdType(adType) : false;
    }

    /**
     * Returns the cache the given mediated network keeps for the given ad type.
     *
     * @param adapterId the adapter that identifies the network
     * @param adType    the ad type for the given adapter.
     * @return the adapter's cache for the given ad type, or null if the ad type is not supported
     * or no cache was created yet.
     */
    public AdapterCache getCache(String adapterId, final AdType adType) {
        // This check makes sure the adapter exists, so the get below cannot return null.
        if (!supportsAdType(adapterId, adType)) return null;

        final String normalizedAdapterId = adapterId.toLowerCase(Locale.ENGLISH);

        return adapters.get(normalizedAdapterId).getCache(adType);
    }

    public Future<Boolean> requestInterstitial(final Context context, final AdRequest request) {
        final String adapterId = request.getNetworkName();
        final MediationAdapter adapter = adapters.get(adapterId.toLowerCase(Locale.ENGLISH));

        if (adapter != null) {
            return adapter.requestInterstitial(context, request);
        } else {
            return falseFuture();
        }
    }
}
