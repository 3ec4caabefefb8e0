// Stand-in for Fyber's VideoEventListener: hears what happens to a mediated video.
package com.fyber.ads.videos.mediation;

import java.util.Map;

public interface VideoEventListener {

    void onVideoEvent(String adapterId, String adapterName, VideoEvent event, Map<String, String> extra);
}
