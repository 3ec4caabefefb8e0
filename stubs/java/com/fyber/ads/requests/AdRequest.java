// Stand-in for Fyber's AdRequest: names the network an ad is asked from.
package com.fyber.ads.requests;

public class AdRequest {

    private final String networkName;

    public AdRequest(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
