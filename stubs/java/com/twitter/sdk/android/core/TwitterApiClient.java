// Stand-in for Twitter Kit: TwitterApiClient (obfuscated build), the API client of a signed-in session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    /** The statuses service (getStatusesService in the unobfuscated SDK). */
    public StatusesService c() {
        return new StatusesService(session);
    }
}
