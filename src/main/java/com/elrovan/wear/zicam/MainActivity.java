/*
 * Sets up the watch side: a pager showing the camera fragment, a Wearable client, and a link to
 * the first connected node, which it greets with CONNECT. Texts the fragment sends through
 * MessageSender go out on MESSAGE_PATH. Incoming messages are split by path and handed back to the
 * same fragment.
 */
package com.elrovan.wear.zicam;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.GridViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The watch's start screen: shows the camera remote and links it to the phone. Texts from the
 * fragment go to the phone on MESSAGE_PATH; the phone's answers go back to the fragment.
 */
public class MainActivity extends Activity implements MessageSender, MessageApi.MessageListener {

    /**
     * Raw bytes from the phone, such as images, arrive on this path; MESSAGE_PATH carries text
     * both ways.
     */
    private static final String CAMERA_PATH = "/zicam/camera";
    private static final String MESSAGE_PATH = "/zicam/message";

    private GoogleApiClient mGoogleApiClient;
    private CameraReceiver mCameraReceiver;
    private String mPhoneNodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CameraFragment cameraFragment = new CameraFragment();
        // The same fragment is shown and receives the phone's messages.
        mCameraReceiver = cameraFragment;
        GridViewPager pager = new GridViewPager(this);
        setContentView(pager);
        pager.setAdapter(new GridPager(this, getFragmentManager(), cameraFragment));

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        // The first connected node is taken as the phone; with none, nothing is sent and
        // mPhoneNodeId stays null.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                if (!result.getNodes().isEmpty()) {
                    mPhoneNodeId = result.getNodes().get(0).getId();
                    sendMessage("CONNECT");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before disconnect, so messages stop reaching the fragment as the
        // activity goes.
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void sendMessage(String message) {
        // Sent as bytes in the default charset, matching new String in onMessageReceived.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, mPhoneNodeId, MESSAGE_PATH, message.getBytes());
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(CAMERA_PATH)) {
            mCameraReceiver.onCameraMessage(messageEvent.getData());
        } else if (messageEvent.getPath().equals(MESSAGE_PATH)) {
            mCameraReceiver.onCommandMessage(new String(messageEvent.getData()));
        }
    }
}
