package com.galdara.boltahai;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches the offer app the user went to install (AppPrefs' selected package) while the checking
 * flag is set, and moves the selection's status on for OfferDescFragment: "start" once the app is
 * installed, then "complete" once it has been there for the selected time (getSelPackageTime, in
 * seconds). The completion is reported to the server, which credits the reward.
 */
public class MyService extends Service {

    // The Intent naming this service while it runs, for stopService; null when it is not running.
    public static Intent launchIntent;

    /**
     * Polling period in milliseconds. With a selected time of 30 s, completion is noticed between
     * 30 and 32 s after "start".
     */
    private static final long POLL_INTERVAL = 2000;
    /**
     * The handler is bound to the thread that creates the service, so polls run one after another
     * and never overlap.
     */
    private final Handler handler = new Handler();
    private AppPrefs prefs;
    /**
     * Kept only in memory and never reset by onStartCommand, so a new service instance starts with
     * 0.
     */
    private long installedAt;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkSelectedPackage();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Each start restarts the polling; the service runs until the task completes or checking ends.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        launchIntent = new Intent(this, MyService.class);
        prefs = new AppPrefs(this);
        // Removing before posting leaves a single poll chain when the service is started again
        // while it is already polling.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // The service is not recreated after its process is killed; polling resumes only on the
        // next startService.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending poll so that none runs after the service is gone.
        handler.removeCallbacks(poll);
        launchIntent = null;
        super.onDestroy();
    }

    /**
     * One poll. Checking switched off (a new offer list, a reported task) stops the service. An
     * installed package whose status is not yet "start" becomes "start" and is marked as tracked,
     * so a new offer cannot replace the selection; a "start" that has lasted the selected time
     * completes the task.
     */
    private void checkSelectedPackage() {
        if (!prefs.isChecking()) {
            stopSelf();
            return;
        }
        if (DeviceUtils.isPackageInstalled(prefs.getSelPackageName(), this)) {
            // The clock starts at the first poll that sees the package, not when it was actually
            // installed.
            if (!"start".equals(prefs.getSelStatus())) {
                prefs.setTracking(true);
                prefs.setSelStatus("start");
                installedAt = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - installedAt >= prefs.getSelPackageTime() * 1000L) {
                completeTask();
                stopSelf();
                return;
            }
        }
        // The chain re-arms only here; the returns above end it.
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    /**
     * Sets the status to "complete", frees the selection for the next offer and reports the
     * completion the way OfferDescFragment reports a cancelled task. The reply is not read.
     */
    private void completeTask() {
        prefs.setSelStatus("complete");
        prefs.setTracking(false);
        prefs.setChecking(false);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", prefs.getUserId());
        params.put("token", prefs.getAccessToken());
        params.put("auth_token", prefs.getAuthToken());
        params.put("campId", prefs.getSelCampId());
        params.put("status", "complete");
        // The string concatenation turns the reward into its text form.
        params.put("reward", "" + prefs.getSelCampReward());
        ApiClient.getInstance(this).post(prefs.getBaseUrl() + prefs.getCompletedTaskUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }
        });
    }
}
