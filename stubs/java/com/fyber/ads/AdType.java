// Stand-in for Fyber's AdType: the kinds of ad a network can offer.
package com.fyber.ads;

public enum AdType {
    REWARDED_VIDEO, INTERSTITIAL, BANNER
}
