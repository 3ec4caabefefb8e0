// Stand-in for Fyber's InterstitialRequest: wraps the ad request it was made from.
package com.fyber.ads.interstitials.requests;

import com.fyber.ads.requests.AdRequest;

public class InterstitialRequest {

    private final AdRequest adRequest;

    public InterstitialRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * The ad request, which names the network; may be null.
     */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
