// Stand-in for Fyber's InterstitialMediationAdapter: a network's interstitial part.
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;

import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.mediator.MediationAdapter;

public abstract class InterstitialMediationAdapter<A extends MediationAdapter> {

    /**
     * Shows the interstitial the request produced.
     */
    public abstract void show(Activity activity, InterstitialRequest request);
}
