// Stand-in for TalmeDex's TrackingSendService: the install tracker's sending service.
package com.talmedex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Logs the mode it was started in and stops; the stand-in sends nothing to the tracker.
 */
public class TrackingSendService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("TalmeDex", "tracking service started in mode "
				+ (intent != null ? intent.getSerializableExtra(TrackingExtras.SERVICE_MODE) : null));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
