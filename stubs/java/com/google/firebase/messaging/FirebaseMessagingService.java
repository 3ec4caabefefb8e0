// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService, a Service that, as Firebase does,
// turns each MESSAGING_EVENT intent's extras into a RemoteMessage and hands it to onMessageReceived on
// a worker thread, one message at a time.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    /** Action of a push-message intent. */
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Called on the worker thread for each message; subclasses handle it here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Queues a MESSAGING_EVENT intent that has extras for onMessageReceived; the service stops
     * itself after the last queued message. Other intents are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(message);
                    } finally {
                        stopSelf(startId);
                    }
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
