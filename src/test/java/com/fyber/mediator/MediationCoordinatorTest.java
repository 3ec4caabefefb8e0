package com.fyber.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerAd;
import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.ads.requests.AdRequest;
import com.fyber.ads.videos.mediation.VideoEvent;
import com.fyber.ads.videos.mediation.VideoEventListener;
import com.fyber.cache.network.adapter.AdapterCache;
import com.fyber.mediation.MediationAdapterStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediationCoordinatorTest {

    /**
     * A new list for each test, while the coordinator is one shared instance; tests may run in any
     * order, so each one starts mediation itself.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoEventListener listener = new VideoEventListener() {
        @Override
        public void onVideoEvent(String adapterId, String adapterName, VideoEvent event, Map<String, String> extra) {
            // Recorded as id|name|event, so an unintegrated network shows an empty name between
            // the bars.
            events.add(adapterId + "|" + adapterName + "|" + event);
        }
    };

    // An unregistered network is no error: it supports nothing, its requests resolve to false, an
    // interstitial is not shown, and a video show tells the listener AdapterNotIntegrated under the
    // name as given.
    @Test
    public void unknownNetworkIsNotIntegrated() throws Exception {
        MediationCoordinator coordinator = MediationCoordinator.instance;
        // An unknown network gives an empty name, not null.
        assertEquals("", coordinator.getAdapterName("Nowhere"));
        assertFalse(coordinator.supportsAdType("Nowhere", AdType.REWARDED_VIDEO));
        assertFalse(coordinator.requestRewardedVideo(null, new AdRequest("Nowhere")).get());
        assertFalse(coordinator.requestInterstitial(null, new AdRequest("Nowhere")).get());
        assertFalse(coordinator.showInterstitial(null, new InterstitialRequest(new AdRequest("Nowhere"))));
        // A request with no network id is handled like an unknown network.
        assertFalse(coordinator.showInterstitial(null, new InterstitialRequest(null)));
        assertNull(coordinator.getCache("Nowhere", AdType.REWARDED_VIDEO));
        coordinator.showRewardedVideo(null, "Nowhere", null, listener);
        // The id keeps the caller's case, and no event reaches any adapter.
        assertEquals(Collections.singletonList("Nowhere||AdapterNotIntegrated"), events);
    }

    // startMediation registers the networks the starter returns (handing it an empty map for a null
    // provider); names match whatever their case, a network's cache exists once it was asked for an
    // ad, a video show goes to its adapter, and an ad type it lacks is not integrated.
    @Test
    public void startedNetworkIsRegistered() throws Exception {
        MediationCoordinator coordinator = MediationCoordinator.instance;
        // Neither an activity nor a parameter provider is needed for the starter used in tests.
        assertTrue(coordinator.startMediation(null, null));
        assertTrue(MediationAdapterStarter.parameters.isEmpty());
        assertEquals("Test Network", coordinator.getAdapterName("TESTNET"));
        assertTrue(coordinator.supportsAdType("testNet", AdType.REWARDED_VIDEO));
        assertFalse(coordinator.supportsAdType("testNet", AdType.INTERSTITIAL));
        // No cache exists before the first ad request of that type.
        assertNull(coordinator.getCache("TestNet", AdType.REWARDED_VIDEO));
        // get() waits until the request has finished, so the cache is there below.
        coordinator.requestRewardedVideo(null, new AdRequest("TestNet")).get();
        assertNotNull(coordinator.getCache("testnet", AdType.REWARDED_VIDEO));
        coordinator.showRewardedVideo(null, "TestNet", null, listener);
        assertEquals(1, MediationAdapterStarter.videosShown);
        // The stub adapter sends no events, and a supported network gets no AdapterNotIntegrated.
        assertTrue(events.isEmpty());
        // False because the starter gives this network no interstitial adapter.
        assertFalse(coordinator.showInterstitial(null, new InterstitialRequest(new AdRequest("TestNet"))));
    }

    // A network's banner cache is bound to the listener of the request that built it: a later
    // request with the same listener keeps that cache, one with another listener gets its own.
    @Test
    public void bannerRequestsReachTheirOwnListener() throws Exception {
        MediationCoordinator coordinator = MediationCoordinator.instance;
        assertTrue(coordinator.startMediation(null, null));
        AdapterCache.Listener<BannerAd> first = new AdapterCache.Listener<BannerAd>() {
        };
        AdapterCache.Listener<BannerAd> second = new AdapterCache.Listener<BannerAd>() {
        };
        // get() waits, so the cache checked below belongs to this request.
        coordinator.requestBanner(null, new AdRequest("TestNet"), first).get();
        AdapterCache firstCache = coordinator.getCache("TestNet", AdType.BANNER);
        coordinator.requestBanner(null, new AdRequest("TestNet"), first).get();
        assertSame(firstCache, coordinator.getCache("TestNet", AdType.BANNER));
        coordinator.requestBanner(null, new AdRequest("TestNet"), second).get();
        assertNotSame(firstCache, coordinator.getCache("TestNet", AdType.BANNER));
    }
}
