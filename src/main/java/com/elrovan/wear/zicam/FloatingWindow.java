package com.elrovan.wear.zicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a CameraPreview as a system overlay window. Most delegating methods dereference mPreview
 * without a check, so they need a running preview; isRunning() tells whether one exists.
 */
public class FloatingWindow {

    private final Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private CameraPreview mPreview;
    private Camera.PreviewCallback mPreviewCallback;
    private CameraPreview.CameraStateChangeListener mCameraStateChangeListener;
    private Point mDisplaySize = new Point();

    private int mCameraId = 0;
    private int mHeight;
    private int mWidth;
    private Boolean isVisible = false;

    private SharedPreferences mSharedPreferences;

    public FloatingWindow(Context context, Camera.PreviewCallback previewCallback, CameraPreview.CameraStateChangeListener mCameraStateChangeListener, int width, int height, Boolean isVisible) {
        mHeight = height;
        mWidth = width;
        mContext = context;
        mPreviewCallback = previewCallback;
        this.mCameraStateChangeListener = mCameraStateChangeListener;
        this.isVisible = isVisible;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The camera last chosen by changeCamera() is restored from the "cameraID" preference, or
        // 0 if none was saved.
        mCameraId = mSharedPreferences.getInt("cameraID", 0);
    }

    public void resume() {
        Log.d("Zicam", "resume window");
        // Tearing down first keeps at most one preview view attached to the window manager.
        if (mPreview != null) {
            pause();
        }
        createCameraPreview();
    }

    public void pause() {
        // Exceptions are swallowed so pause() can be called when the view was never added or
        // mPreview is null.
        try {
            Log.d("Zicam", "pause window");
            mPreview.stop();
            mWindowManager.removeView(mPreview);
        } catch (Exception e) {
            Log.d("Zicam", " Catch Exception prevent remove if not");
        } finally {
            // Cleared even on failure, so isRunning() reports false afterwards.
            mPreview = null;
        }
    }

    public Boolean isRunning () {
        return (mPreview != null);
    }

    private void createCameraPreview() {

        try {
            mPreview = new CameraPreview(mContext, mCameraId, mPreviewCallback, mCameraStateChangeListener);

            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getSize(mDisplaySize);
            mWindowManager.getDefaultDisplay().getRotation();

            mWindowParams = createWindowParams(mWidth, mHeight);
            // Hidden mode parks the window wholly off screen. With a width and height of 250, x
            // and y become -350, which is 100 px beyond the window's own size.
            // FLAG_LAYOUT_NO_LIMITS lets it sit there.
            if (isVisible) {
                mWindowParams.x = 200;
                mWindowParams.y = 1100;
            }
            else {
                mWindowParams.x = -mWidth -100;
                mWindowParams.y = -mHeight -100;
            }

            mWindowManager.addView(mPreview, mWindowParams);
        } catch (Exception e) {
            JSONObject jsonDataCommand = new JSONObject();
            try {
                jsonDataCommand.put("command", "CAMERA_IN_USE");
                mCameraStateChangeListener.onStateChanged(jsonDataCommand.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.d("Zicam", " Catch Exception prevent camera is still in use");
            e.printStackTrace();
        }
    }

    public void changeCamera() {
        // Incrementing before the modulo cycles through every camera: with 2 cameras, id 1 becomes
        // 2 and then 0. commit() writes synchronously, so the new id is stored before the preview
        // reopens. A running preview is assumed.
        mCameraId++;
        mPreview.stop();
        mWindowManager.removeView(mPreview);
        mCameraId = mCameraId % Camera.getNumberOfCameras();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("cameraID", mCameraId);
        editor.commit();

         createCameraPreview();
    }

    public void rotateCamera(String orientation) {
        mPreview.rotateCamera(orientation);
    }

    public void setFlash(char flashMode) {
        mPreview.setFlash(flashMode);
    }

    public void zoom() {
        mPreview.zoom();
    }

    public void zoomOut() {
        mPreview.zoomOut();
    }

    public void stopZoom() {
        mPreview.stopZoom();
    }

    public void takePhoto() {
        mPreview.takePhoto();
    }

    public void startRecordingVideo() {
        Log.d("Zicam", "startRecordingVideo");
        try {
            mPreview.startRecordingVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void stopRecordingVideo() {
        Log.d("Zicam", "stopRecordingVideo");
        // Does nothing unless recording, so callers may invoke it unconditionally. After stopping,
        // resume() rebuilds the preview window.
        if (mPreview != null && mPreview.isVideoRecording()) {
            try {
                mPreview.stopRecordingVideo();
                resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean isVideoRecording() {
        return (mPreview == null?false:mPreview.isVideoRecording());
    }

    public int getCompensedRotation(int rotation) {
        return mPreview.getCompensedRotation(rotation);
    }

    public void setPictureSize(int width, int height) {
        mPreview.setPictureSize(width, height);
    }

    public void setVideoSize(int width, int height) {
        mPreview.setVideoSize(width, height);
    }

    public void setVideoProfile(String videoProfileID) {
        mPreview.setVideoProfile(videoProfileID);
    }

    private static WindowManager.LayoutParams createWindowParams(int width, int height) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = width;
        lp.height = height;
        // TYPE_SYSTEM_ALERT requires the SYSTEM_ALERT_WINDOW permission. The focus and touch flags
        // let key events and outside touches reach other windows. TOP|LEFT gravity makes x and y
        // offsets from the top-left corner.
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lp.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        return lp;
    }
}
