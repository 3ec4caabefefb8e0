// Stand-in for the Facebook Android SDK: GraphRequest, whose "/me" request answers with the profile
// of the signed-in user (id, name, email), as far as the stand-in knows it.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The "fields" parameter (comma-separated) limits the answer to the fields it names. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread after the caller returns. The profile is built from the signed-in
     * device account: its e-mail address, and the part before "@" as the name. Fields the stand-in
     * does not know (gender, birthday) are left out.
     */
    public void executeAsync() {
        // The real SDK fetches the profile from the Graph API over the network and returns a
        // GraphRequestAsyncTask; here it is built from the token and nothing is returned.
        final JSONObject me = new JSONObject();
        try {
            String account = accessToken.getAccountName();
            me.put("id", accessToken.getUserId());
            me.put("name", account.contains("@") ? account.substring(0, account.indexOf('@')) : account);
            me.put("email", account);
            String fields = parameters.getString("fields");
            if (fields != null) {
                List<String> wanted = Arrays.asList(fields.replace(" ", "").split(","));
                for (Iterator<String> keys = me.keys(); keys.hasNext(); ) {
                    if (!wanted.contains(keys.next())) {
                        keys.remove();
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
