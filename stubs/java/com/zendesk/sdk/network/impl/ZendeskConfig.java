// Stand-in for the Zendesk SDK: ZendeskConfig, which keeps what the support screens are set up with
// (account URL and ids, identity, contact configuration) so those screens can show it.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.service.ZendeskCallback;

public enum ZendeskConfig {
    INSTANCE;

    private String url;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;
    private BaseZendeskFeedbackConfiguration contactConfiguration;

    /**
     * Keeps the account settings, then reports onSuccess with the URL on the main thread after the
     * caller returns.
     */
    public void init(Context context, final String url, String applicationId, String oauthClientId,
            final ZendeskCallback<String> callback) {
        this.url = url;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
        // Zendesk's init fetches settings over the network and may call onError; this one never
        // fails.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(url);
                }
            });
        }
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
        this.contactConfiguration = contactConfiguration;
    }

    /** The settings as lines of text, for the stand-in screens to show. */
    public String describe() {
        return "url: " + url + "\napplication id: " + applicationId + "\noauth client id: " + oauthClientId
                + "\n" + identity
                + "\nrequest subject: " + (contactConfiguration == null ? null : contactConfiguration.getRequestSubject());
    }
}
