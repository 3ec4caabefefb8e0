package com.galdara.boltahai;

import android.app.Application;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.av;
import com.galdara.boltahai.utils.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application class named in the manifest. It does the one-time set-up that the screens rely
 * on and holds the Digits callback that DialogHelper's verify dialog hands to its button.
 */
public class MyApplication extends Application {

    /**
     * There is one instance for the life of the process, so every getDigitsListener caller gets
     * this same callback. It holds no screen, only the static DialogHelper call.
     */
    private final AuthCallback digitsListener = new AuthCallback() {
        @Override
        public void success(av session, String phoneNumber) {
            DialogHelper.handleVerificationResult(session, phoneNumber);
        }
    };

    // Every ImageLoader.getInstance() caller needs the loader initialised once per process.
    @Override
    public void onCreate() {
        super.onCreate();
        // createDefault uses the loader's default caches and settings. Nothing else in the app
        // needs configuring before the first screen opens.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // Returns the callback for DigitsAuthButton: a verified phone goes to
    // DialogHelper.handleVerificationResult, which stores it and resumes the pending action.
    public AuthCallback getDigitsListener() {
        return digitsListener;
    }
}
