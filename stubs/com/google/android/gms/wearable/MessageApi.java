package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Wear data layer's MessageApi of Google Play services (stubs/, not the real
 * library), which links the phone and the watch. Both halves of the app run in this process, so
 * it links two nodes here: a message to the phone's node starts the package's
 * WearableListenerService, as Play services does, and one to the watch's node goes to the
 * listeners added on the watch. A message to any other node goes nowhere.
 */
public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    static final String PHONE_NODE = "phone";
    static final String WATCH_NODE = "watch";

    /** The listeners of each application, so that every run of the app starts with none. */
    private final Map<Context, List<MessageListener>> mListeners = new WeakHashMap<Context, List<MessageListener>>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners(client).add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners(client).remove(listener);
    }

    /**
     * Returns nothing, where the library's sendMessage returns a PendingResult; delivery here
     * happens inside this call.
     */
    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (PHONE_NODE.equals(nodeId)) {
            Context context = client.getContext();
            Intent intent = new Intent(WearableListenerService.BIND_LISTENER).setPackage(context.getPackageName());
            ServiceInfo service = context.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
            intent.setClassName(service.packageName, service.name);
            intent.putExtra(WearableListenerService.EXTRA_PATH, path);
            intent.putExtra(WearableListenerService.EXTRA_DATA, data);
            intent.putExtra(WearableListenerService.EXTRA_SOURCE, WATCH_NODE);
            // Play services binds to the listener service; this stub starts it, so delivery goes
            // through onStartCommand.
            context.startService(intent);
        } else if (WATCH_NODE.equals(nodeId)) {
            for (MessageListener listener : new ArrayList<MessageListener>(listeners(client))) {
                listener.onMessageReceived(new MessageEvent(path, data, PHONE_NODE));
            }
        }
    }

    private synchronized List<MessageListener> listeners(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        List<MessageListener> listeners = mListeners.get(application);
        if (listeners == null) {
            listeners = new ArrayList<MessageListener>();
            mListeners.put(application, listeners);
        }
        return listeners;
    }
}
