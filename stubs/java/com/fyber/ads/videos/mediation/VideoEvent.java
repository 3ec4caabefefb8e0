// Stand-in for Fyber's VideoEvent: what can happen to a mediated video.
package com.fyber.ads.videos.mediation;

public enum VideoEvent {
    AdapterNotIntegrated
}
