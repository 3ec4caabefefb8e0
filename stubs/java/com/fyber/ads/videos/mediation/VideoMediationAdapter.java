// Stand-in for Fyber's VideoMediationAdapter: a network's rewarded-video part.
package com.fyber.ads.videos.mediation;

import android.app.Activity;

import com.fyber.mediator.MediationAdapter;

import java.util.Map;

public abstract class VideoMediationAdapter<A extends MediationAdapter> {

    /**
     * Plays a video and reports its progress to the listener.
     */
    public abstract void showVideo(Activity activity, VideoEventListener listener, Map<String, String> extra);
}
