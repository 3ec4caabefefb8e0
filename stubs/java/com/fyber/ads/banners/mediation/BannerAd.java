// Stand-in for Fyber's BannerAd: a type only.
package com.fyber.ads.banners.mediation;

public class BannerAd {
}
