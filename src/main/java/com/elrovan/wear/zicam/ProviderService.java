package com.elrovan.wear.zicam;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs the off-screen camera preview. It streams JPEG frames to the last peer on CAMERA_PATH and
 * sends JSON status commands on MESSAGE_PATH. It stops itself 21 s after the last received
 * message.
 */
public class ProviderService extends Service implements Camera.PreviewCallback, CameraPreview.CameraStateChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "Zicam";

    private static final String CAMERA_PATH = "/zicam/camera";
    private static final String CAMERA_SETTINGS_PATH = "/zicam/camera/settings";
    private static final String VIDEO_SETTINGS_PATH = "/zicam/video/settings";
    private static final String MESSAGE_PATH = "/zicam/message";
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";

    private final Context mContext;
    private FloatingWindow mFloatingWindow;
    private final Camera.PreviewCallback mPreviewCallback;
    private CameraPreview.CameraStateChangeListener mCameraStateChangeListener;
    private Handler mHandler = new Handler();
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private SharedPreferences mSharedPreferences;
    private OrientationEventListener orientationListener;
    /**
     * 720 matches none of 0, 90, 180 or 270, so the first sensor reading with a running preview
     * always triggers a rotation update.
     */
    private int previousOrientation = 720;

    private GoogleApiClient mGoogleApiClient;
    private List<Node> mNodes;
    private String lastConnectedPeer;

    private int batteryLevel;

    private Boolean nolicense = false;

    public ProviderService() {
        super();
        // The service is its own context, preview callback and camera state listener.
        mContext = this;
        mPreviewCallback = this;
        mCameraStateChangeListener = this;
    }

    private BroadcastReceiver mBatInfoReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // The raw "level" extra is sent unscaled, or 0 when absent.
            batteryLevel = intent.getIntExtra("level", 0);
            int status = intent.getIntExtra("status", -1);

            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);

            try {
                if (lastConnectedPeer != null && lastConnectedPeer != "") {
                    JSONObject jsonDataCommand = new JSONObject();
                    jsonDataCommand.put("command", "BL");
                    jsonDataCommand.put("level", batteryLevel);
                    jsonDataCommand.put("isCharging", isCharging);
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "ProviderService onStartCommand");

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once.
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (intent != null && intent.getStringExtra("message") != null) {
            // The sender of the latest message becomes the target of every reply, frame and status
            // update.
            lastConnectedPeer = intent.getStringExtra("client");
            String message = intent.getStringExtra("message");
            if (!mFloatingWindow.isRunning() && message != "DISCONNECT")
                mFloatingWindow.resume();

            onMessageReceived(message);
            // Each received message restarts the 21 s inactivity timer.
            resetServiceTimeout();
        }

        orientationListener.enable();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "ProviderService onCreate");

        // Window manager and camera preview
        if (mFloatingWindow == null)
            mFloatingWindow = new FloatingWindow(
                    mContext, mPreviewCallback, mCameraStateChangeListener, 250, 250, false);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();

        // Each license denial increments the "sound3" preference, and allow() resets it to 0.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Try to use more data here. ANDROID_ID is a single point of attack.
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Construct the LicenseChecker with a Policy.
        mChecker = new LicenseChecker(
                mContext, new ServerManagedPolicy(mContext,
                new AESObfuscator(SALT, mContext.getPackageName(), android_id)),
                BASE64_PUBLIC_KEY);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The result arrives later through mLicenseCheckerCallback. Until the fourth consecutive
        // denial, commands and frames are handled normally.
        mChecker.checkAccess(mLicenseCheckerCallback);

        orientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Orientations 45 to 134 give 90, 135 to 224 give 180, and 225 to 315 give 270.
                // Anything else gives 0, including -1 for an unknown orientation.
                int rotation = 0;
                // determine our orientation based on sensor response
                if (orientation >= 45 && orientation <= 315) {
                    if (orientation >= 45 && orientation < 135) {
                        rotation = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        rotation = 180;
                    } else
                        rotation = 270;
                }

                // if our orientation has changed, we need to alert the camera preview
                if (rotation != previousOrientation && mFloatingWindow.isRunning() && !mFloatingWindow.isVideoRecording()) {
                    previousOrientation = rotation;
                    rotation = mFloatingWindow.getCompensedRotation(rotation) % 360;
                    Log.d(this.getClass().getSimpleName(), "Orientation changed to " + rotation);
                    try {
                        JSONObject jsonDataCommand = new JSONObject();
                        jsonDataCommand.put("command", "ROTATION");
                        jsonDataCommand.put("angle", rotation);
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
                        mFloatingWindow.rotateCamera(String.valueOf(rotation));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "ProviderService destroy");

        lastConnectedPeer = null;
        unregisterReceiver(this.mBatInfoReceiver);
        orientationListener.disable();
        try {
            if (mFloatingWindow != null) {
                mFloatingWindow.stopRecordingVideo();
                mFloatingWindow.pause();
            }
            mFloatingWindow = null;
        } catch (Exception e) {
        }
        mGoogleApiClient.disconnect();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stop() {
        Log.d(TAG, "stopService");
        this.stopSelf();
    }
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            Log.d(TAG, "License checking succeed");
            // A single success clears the denial count.
            mSharedPreferences.edit().putInt("sound3", 0).commit();
        }

        public void dontAllow(int policyReason) {
            Log.d(TAG, "License checking failed");
            int no_license_counter = mSharedPreferences.getInt("sound3", 0);
            ++no_license_counter;
            mSharedPreferences.edit().putInt("sound3", no_license_counter).commit();
            // Only the fourth consecutive denial blocks. nolicense then stays set for the life of
            // this service: frames stop and every command is answered with NOLICENSE.
            if (no_license_counter > 3) {
               nolicense = true;
               mFloatingWindow.pause();

                try {
                    JSONObject jsonDataCommand = new JSONObject();
                    jsonDataCommand.put("command", "NOLICENSE");
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Posted to mHandler, which was created on the service's main thread.
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent openURL1 = new Intent(android.content.Intent.ACTION_VIEW);
                        openURL1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openURL1.setData(Uri.parse("market://details?id=com.elrovan.wear.zicam"));
                        mContext.startActivity(openURL1);
                    }
                });
            }
        }

        /**
         * Reports NOLICENSE to the peer but leaves nolicense unset, so commands keep being
         * processed.
         */
        public void applicationError(int errorCode) {
            Log.d(TAG, "License checking error : " + errorCode);
            try {
                JSONObject jsonDataCommand = new JSONObject();
                jsonDataCommand.put("command", "NOLICENSE");
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void onMessageReceived(String message) {
        // DISCONNECT still stops the service, which frees the camera: the watch answers NOLICENSE
        // with DISCONNECT.
        if (nolicense && !message.startsWith("DISCONNECT")) {
            try {
                JSONObject jsonDataCommand = new JSONObject();
                jsonDataCommand.put("command", "NOLICENSE");
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else {
            Log.d(TAG, "onReceive : " + message);
            // CONNECT resumes the preview if needed and acknowledges with "ACK" on CAMERA_PATH.
            if (message.startsWith("CONNECT")) {
                if (!mFloatingWindow.isRunning())
                    mFloatingWindow.resume();

                try {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, CAMERA_PATH, "ACK".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Commands are ignored while the preview is not running.
                if (mFloatingWindow.isRunning()) {
                    // Prefix checks run in order, so any message starting with "T" is a photo
                    // request. "C" must match exactly because "CR" and "CONNECT" also start with
                    // C.
                    if (message.startsWith("T")) {
                        mFloatingWindow.takePhoto();
                    } else if (message.contentEquals("C"))
                        mFloatingWindow.changeCamera();
                    else if (message.startsWith("FON")) {
                        if (mFloatingWindow != null)
                            mFloatingWindow.setFlash('T');

                    } else if (message.startsWith("FOFF")) {
                        if (mFloatingWindow != null)
                            mFloatingWindow.setFlash('O');
                    } else if (message.startsWith("F")) {
                        // "FON" and "FOFF" are tested before this branch, which they would
                        // otherwise match. Here the second character is passed through as the
                        // flash mode.
                        mFloatingWindow.setFlash(message.charAt(1));
                    } else if (message.startsWith("R")) {
                        // "R" commands are ignored.
                    } else if (message.startsWith("P"))
                        resetServiceTimeout();
                    else if (message.startsWith("STARTRECORDING")) {
                        mFloatingWindow.startRecordingVideo();
                    } else if (message.startsWith("STOPRECORDING")) {
                        mFloatingWindow.stopRecordingVideo();
                    } else if (message.startsWith("DISCONNECT"))
                        this.stop();
                    else if (message.startsWith("Z+")) {
                        mFloatingWindow.zoom();
                    } else if (message.startsWith("Z-")) {
                        mFloatingWindow.zoomOut();
                    } else if (message.startsWith("ZOFF")) {
                        mFloatingWindow.stopZoom();
                    } else if (message.startsWith("VR")) //video resolution Width-Height
                    {
                        try {
                            // The two-letter code and one more character are skipped, then
                            // "width-height" follows. A tail of "1280-720" gives w=1280 and h=720.
                            // A parse error is caught and the command is dropped.
                            String msg = message.substring(3);
                            String[] size = msg.split("-");
                            int w = Integer.parseInt(size[0]);
                            int h = Integer.parseInt(size[1]);
                            mFloatingWindow.setVideoSize(w, h);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.startsWith("CR")) //camera resolution Width-Height
                    {
                        try {
                            String msg = message.substring(3);
                            String[] size = msg.split("-");
                            int w = Integer.parseInt(size[0]);
                            int h = Integer.parseInt(size[1]);
                            mFloatingWindow.setPictureSize(w, h);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (message.startsWith("VP")) //video profile id
                    {
                        try {
                            // Everything after the first three characters is the profile id.
                            String videoProfileID = message.substring(3);
                            mFloatingWindow.setVideoProfile(videoProfileID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    int dropFrame;
    String currentData;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (!nolicense) {
            if (data == null) {
                Log.e(TAG, "data is null");
            } else {
                dropFrame++;
                // Only a subset of the preview frames is sent to the peer.
                if (dropFrame >= 10 && dropFrame % 2 != 0 && dropFrame % 5 != 0) {
                    if (dropFrame % 200 == 0) {
                        dropFrame = 0;
                    } else {
                        if (lastConnectedPeer == null || lastConnectedPeer == "")
                            stop();

                        Camera.Size size = camera.getParameters().getPreviewSize(); //获取预览大小

                        int w = size.width;  //宽度
                        int h = size.height; //高度

                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Preview data is taken as NV21, the Camera API default preview format.
                        // Each selected frame is compressed to a new JPEG and sent as one message.
                        YuvImage yuvimage = new YuvImage(
                                data,
                                ImageFormat.NV21,
                                w,
                                h,
                                null);
                        // 50 : the quality
                        yuvimage.compressToJpeg(new Rect(0, 0, w, h), 50, out);

                        try {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, CAMERA_PATH, out.toByteArray());
                            out.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onStateChanged(String message) {

        try {
            if (lastConnectedPeer != null && lastConnectedPeer != "") {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, message.getBytes());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCameraSettingsChange(String message) {
        try
        {
            // After a settings change, the last sensor rotation is reapplied. It is sent after the
            // settings message.
            int rotation = mFloatingWindow.getCompensedRotation(previousOrientation) % 360;
            JSONObject jsonDataCommand = new JSONObject();
            jsonDataCommand.put("command", "ROTATION");
            jsonDataCommand.put("angle", rotation);
            mFloatingWindow.rotateCamera(String.valueOf(rotation));

            if (lastConnectedPeer != null && lastConnectedPeer != "") {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, message.getBytes());
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, jsonDataCommand.toString().getBytes());
            }
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    public void onVideoSettingsChange(String message) {

        try {
            if (lastConnectedPeer != null && lastConnectedPeer != "") {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, lastConnectedPeer, MESSAGE_PATH, message.getBytes());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Clearing the peer stops battery and state messages until the next received message sets
        // it again.
        lastConnectedPeer = null;
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        lastConnectedPeer = null;
        Log.d(TAG, "onConnectionSuspended");
    }


    private void resetServiceTimeout() {
        // Passing null removes every pending callback on mHandler, so only the newest 21000 ms
        // timer is left.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, 21000);
    }
}
