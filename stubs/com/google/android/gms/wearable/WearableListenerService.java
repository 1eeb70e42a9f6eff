package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wear data layer's WearableListenerService (stubs/, not the real library). The
 * stand-in MessageApi starts it with one message in the intent's extras.
 */
public abstract class WearableListenerService extends Service {

    public static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_SOURCE = "source";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PATH)) {
            onMessageReceived(new MessageEvent(intent.getStringExtra(EXTRA_PATH),
                    intent.getByteArrayExtra(EXTRA_DATA), intent.getStringExtra(EXTRA_SOURCE)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null; the library's service returns its own binder, through which Play services
        // delivers events.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
