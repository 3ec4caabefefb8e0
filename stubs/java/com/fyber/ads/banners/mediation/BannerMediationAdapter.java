// Stand-in for Fyber's BannerMediationAdapter: a network's banner part, a type only.
package com.fyber.ads.banners.mediation;

import com.fyber.mediator.MediationAdapter;

public abstract class BannerMediationAdapter<A extends MediationAdapter> {
}
