// Stand-in for the Facebook Android SDK: ShareDialog, which opens the stand-in post screen
// (FacebookActivity) for request code 64207 and reports its result through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Routes share results (request code 64207) of callbackManager to callback: RESULT_OK gives
     * onSuccess, RESULT_CANCELED onCancel, anything else onError. The result reaches
     * callbackManager only if the host activity's onActivityResult passes 64207 on to it.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Facebook share failed"));
                }
            }
        });
    }

    /** Starts FacebookActivity on the activity for result 64207, with the content as extras. */
    public void show(ShareLinkContent content) {
        // Opens an in-app screen, unlike the Facebook SDK, which posts through the Facebook app or
        // its web dialog.
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_TITLE, content.getContentTitle());
        intent.putExtra(FacebookActivity.EXTRA_URL, content.getContentUrl() == null ? null : content.getContentUrl().toString());
        intent.putExtra(FacebookActivity.EXTRA_DESCRIPTION, content.getContentDescription());
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
