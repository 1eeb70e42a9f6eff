package com.elrovan.wear.zicam;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {

    public static final String TAG = "Zicam";

    private static final String MESSAGE_PATH = "/zicam/message";

    @Override
    public void onMessageReceived(MessageEvent mEvent) {
        // Only messages on MESSAGE_PATH are forwarded. The payload is decoded with the platform
        // default charset. The sender's node ID goes along as "client" so ProviderService can
        // reply to it.
        if (mEvent.getPath().equals(MESSAGE_PATH)) {
            String message = new String(mEvent.getData());
            Intent startIntent = new Intent(this, ProviderService.class);
            startIntent.putExtra("message", message);
            startIntent.putExtra("client", mEvent.getSourceNodeId());

            startService(startIntent);
        }
    }
}
