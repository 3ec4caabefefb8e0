// Stand-in for Fyber's built-in mediation adapter, registered under "Fyber".
package com.fyber.mediator.builtin;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.VideoMediationAdapter;
import com.fyber.mediator.MediationAdapter;

/**
 * Fyber's own ads are not mediated, so this adapter offers no ad type.
 */
public class DefaultMediationAdapter extends MediationAdapter {

    @Override
    public String getName() {
        return "Fyber";
    }

    @Override
    protected VideoMediationAdapter<? extends MediationAdapter> getVideoAdapter() {
        return null;
    }

    @Override
    protected InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialAdapter() {
        return null;
    }

    @Override
    protected BannerMediationAdapter<? extends MediationAdapter> getBannerAdapter() {
        return null;
    }
}
