// Stand-in for Twitter Kit: StatusesService, whose show() answers with a tweet written by the
// signed-in user (the stand-in has no other tweets).
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.a.User;
import com.twitter.sdk.android.core.a.i;

public class StatusesService {

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Answers on the main thread after the caller returns. The author is the session's user: the
     * device account's e-mail address, the part before "@" as the name, no followers and no known
     * location (empty).
     */
    public void show(Long id, Boolean trimUser, Boolean includeMyRetweet, Boolean includeEntities, final Callback<i> cb) {
        // Ignores the id and flags; Twitter Kit fetches the tweet with that id.
        String account = session.getAccountName();
        String name = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        final i tweet = new i(new User(account, 0, "", name));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.success(new Result<i>(tweet));
            }
        });
    }
}
