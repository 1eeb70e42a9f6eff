/*
 * Owns one opened camera for its whole life. The constructor opens it, surfaceCreated starts the
 * preview with the frame callback and sends the first SETTINGS, and stop releases it, after which
 * the object can't be used again. Commands arrive as plain method calls. Each change the watch
 * must know of goes back through the listener as JSON text: {"command":X} for states, or the full
 * SETTINGS for sizes and profile. Recording lends the camera to a MediaRecorder between unlock and
 * lock, and the chosen video profile is kept in shared preferences so a new preview starts with
 * it.
 */
package com.elrovan.wear.zicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's camera behind its preview surface. The constructor opens the camera, and throws
 * when it can't; the preview, with its frame callback, starts once the surface exists. Changes of
 * the camera's state and settings go to the CameraStateChangeListener as JSON commands.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public static final String TAG = "Zicam";

    /**
     * Each method gets JSON text ready to pass on. Both settings methods get the same SETTINGS
     * text and differ only in which setting changed.
     */
    public interface CameraStateChangeListener {
        void onStateChanged(String message);
        void onCameraSettingsChange(String message);
        void onVideoSettingsChange(String message);
    }

    /**
     * Indexed by the "videoProfile" of SETTINGS, as on the watch.
     */
    private static final String[] VIDEO_PROFILES = {"1080p", "720p", "480p"};
    /**
     * Parallel to VIDEO_PROFILES: one index, held in mVideoProfile, picks both the name and the
     * quality, so the two arrays must keep the same order and length.
     */
    private static final int[] VIDEO_QUALITIES = {CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P};

    private final int mCameraId;
    private final Camera mCamera;
    private final Camera.PreviewCallback mPreviewCallback;
    private final CameraStateChangeListener mCameraStateChangeListener;
    private final SharedPreferences mSharedPreferences;
    /**
     * Non-null from a successful start of recording until stopRecordingVideo; isVideoRecording and
     * stop depend on this.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Null until setVideoSize. While null, recordings use the profile's own frame size and no
     * video size is marked current in SETTINGS.
     */
    private Camera.Size mVideoSize;
    private int mVideoProfile;
    /**
     * Degrees last given to rotateCamera, 0 until then; also the orientation hint of each later
     * recording.
     */
    private int mRotation;

    public CameraPreview(Context context, int cameraId, Camera.PreviewCallback previewCallback,
                         CameraStateChangeListener cameraStateChangeListener) {
        super(context);
        mCameraId = cameraId;
        // Camera.open throws a RuntimeException when the camera can't be had, for example while
        // another app holds it, so no preview object exists then.
        mCamera = Camera.open(cameraId);
        mPreviewCallback = previewCallback;
        mCameraStateChangeListener = cameraStateChangeListener;
        // The video profile outlives this preview, which is built anew after each recording.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Index into VIDEO_PROFILES; with nothing stored, 1 picks "720p".
        mVideoProfile = mSharedPreferences.getInt("videoProfile", 1);
        // Nothing more happens until the surface exists: the preview and the first SETTINGS wait
        // for surfaceCreated.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview. If it throws, the preview never starts
            // and no SETTINGS is sent, only a log line.
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            mCameraStateChangeListener.onCameraSettingsChange(getSettings());
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Stops any recording first so the recorder gives the camera back and lock runs before
     * release. Clearing the callback keeps frames from reaching the listener once the camera is
     * gone.
     */
    public void stop() {
        if (isVideoRecording()) {
            stopRecordingVideo();
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
    }

    public void setFlash(char flashMode) {
        String mode;
        // 'A' gives auto, 'F' on and 'T' torch; any other character, such as 'O', gives off.
        switch (flashMode) {
            case 'A':
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case 'F':
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case 'T':
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
        }
        // A camera without a flash, such as most front cameras, lists no flash modes.
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A mode the camera doesn't list is dropped without a word and the flash keeps its old
        // mode; on a camera with no flash every call does nothing.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public void zoom() {
        zoomBy(1);
    }

    public void zoomOut() {
        zoomBy(-1);
    }

    public void stopZoom() {
        // Only a smooth zoom runs over time; a stepped zoom is already applied, so there is
        // nothing to stop.
        if (mCamera.getParameters().isSmoothZoomSupported()) {
            mCamera.stopSmoothZoom();
        }
    }

    /**
     * One step in or out, kept within 0 and the camera's maximum zoom.
     */
    private void zoomBy(int step) {
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to the camera's range: with a maximum of 1 and the zoom at 1, a step of +1
            // gives min(1, 2) = 1; at 0 a step of -1 gives max(0, -1) = 0.
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
            if (parameters.isSmoothZoomSupported()) {
                mCamera.startSmoothZoom(zoom);
            } else {
                parameters.setZoom(zoom);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Saves the JPEG as a new file in the pictures folder, with the last known location in its
     * EXIF GPS tags, then restarts the preview that taking a picture stops.
     */
    public void takePhoto() {
        // The shutter and raw callbacks are null, so only the JPEG data arrives.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // A new name each time, from the current time in milliseconds.
                    File file = newFile(Environment.DIRECTORY_PICTURES, ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();

                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    // Only the last known GPS fix is used; with none, the photo is saved without
                    // location tags.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        ExifInterface exif = new ExifInterface(file.getPath());
                        // EXIF keeps each coordinate without a sign and puts its hemisphere in a
                        // separate reference tag, hence a pair per axis; a place at -33.8688,
                        // 151.2093 gets S and E.
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPS.convert(location.getLatitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GPS.latitudeRef(location.getLatitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPS.convert(location.getLongitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GPS.longitudeRef(location.getLongitude()));
                        // Rewrites the saved file with the new tags.
                        exif.saveAttributes();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Taking a picture stops the preview. This runs even after an IOException, so
                // frames keep coming.
                camera.startPreview();
            }
        });
    }

    public void rotateCamera(String degrees) {
        // The text must be a whole number, and Camera.Parameters takes only 0, 90, 180 or 270 as a
        // rotation.
        mRotation = Integer.parseInt(degrees);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(mRotation);
        mCamera.setParameters(parameters);
    }

    /**
     * Turns the device's rotation into the camera's, from the sensor's orientation and facing.
     */
    public int getCompensedRotation(int deviceRotation) {
        // For a front camera the device's rotation is subtracted, for the others it is added.
        // Front at 270 with the device at 300: (270 - 300) % 360 is -30 in Java, and adding 360
        // and taking % again gives 330. Back at 90 with 300 gives 390 % 360 = 30.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return ((info.orientation - deviceRotation) % 360 + 360) % 360;
        }
        return (info.orientation + deviceRotation) % 360;
    }

    public void setPictureSize(int width, int height) {
        // setParameters throws a RuntimeException for a size the camera rejects, and then no
        // SETTINGS is sent.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureSize(width, height);
        mCamera.setParameters(parameters);
        mCameraStateChangeListener.onCameraSettingsChange(getSettings());
    }

    public void setVideoSize(int width, int height) {
        // Only stored: the next startRecordingVideo uses it, and SETTINGS marks the listed size
        // with the same width and height.
        mVideoSize = mCamera.new Size(width, height);
        mCameraStateChangeListener.onVideoSettingsChange(getSettings());
    }

    public void setVideoProfile(String videoProfileID) {
        // Unknown names are ignored. "480p" gives index 2, which is stored before SETTINGS goes
        // out; commit writes at once, so a preview built right after reads it.
        int index = Arrays.asList(VIDEO_PROFILES).indexOf(videoProfileID);
        if (index >= 0) {
            mVideoProfile = index;
            mSharedPreferences.edit().putInt("videoProfile", index).commit();
            mCameraStateChangeListener.onVideoSettingsChange(getSettings());
        }
    }

    public void startRecordingVideo() throws IOException {
        // MediaRecorder needs this order: unlock the camera before handing it over, sources before
        // setProfile, the output file before prepare, and prepare before start.
        mCamera.unlock();
        MediaRecorder recorder = new MediaRecorder();
        recorder.setCamera(mCamera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // A set video size replaces only the frame width and height, so 480p with a 640 x 480
        // video size keeps 480p's other settings and records 640 x 480.
        CamcorderProfile profile = CamcorderProfile.get(mCameraId, VIDEO_QUALITIES[mVideoProfile]);
        if (mVideoSize != null) {
            profile.videoFrameWidth = mVideoSize.width;
            profile.videoFrameHeight = mVideoSize.height;
        }
        recorder.setProfile(profile);
        recorder.setOutputFile(newFile(Environment.DIRECTORY_MOVIES, ".mp4").getPath());
        recorder.setOrientationHint(mRotation);
        recorder.prepare();
        recorder.start();
        // Kept only once start succeeds. If any step throws, the exception reaches the caller and
        // isVideoRecording stays false.
        mMediaRecorder = recorder;
        // The recorder now holds the camera, so no more preview frames reach the watch.
        sendState("RECORD_ON");
        sendState("PREVIEW_OFF");
    }

    public void stopRecordingVideo() {
        // Needs a recording in progress. The recorder is stopped and released before lock takes
        // the camera back for this process.
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
        mCamera.lock();
        sendState("RECORD_OFF");
    }

    public boolean isVideoRecording() {
        return mMediaRecorder != null;
    }

    private static File newFile(String type, String extension) {
        // Creates the public folder of the given type when missing; at 1000 ms a photo would be
        // Zicam_1000.jpg.
        File folder = Environment.getExternalStoragePublicDirectory(type);
        folder.mkdirs();
        return new File(folder, "Zicam_" + System.currentTimeMillis() + extension);
    }

    private void sendState(String command) {
        JSONObject jsonDataCommand = new JSONObject();
        try {
            // Gives text such as {"command":"RECORD_ON"}.
            jsonDataCommand.put("command", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCameraStateChangeListener.onStateChanged(jsonDataCommand.toString());
    }

    /**
     * The SETTINGS command: the supported picture and video sizes, each {w, h, c} with c on the
     * current one, and the video profile's index.
     */
    private String getSettings() {
        // Built from the camera's parameters on each call, so the picture size is always the
        // latest. The video size comes from mVideoSize, since the camera doesn't hold it.
        Camera.Parameters parameters = mCamera.getParameters();
        JSONObject jsonDataCommand = new JSONObject();
        try {
            jsonDataCommand.put("command", "SETTINGS");
            jsonDataCommand.put("pictureSizes", toJSON(parameters.getSupportedPictureSizes(), parameters.getPictureSize()));
            // getSupportedVideoSizes returns null when the camera has no separate video sizes, and
            // toJSON then gives an empty list.
            jsonDataCommand.put("videoSizes", toJSON(parameters.getSupportedVideoSizes(), mVideoSize));
            jsonDataCommand.put("videoProfile", mVideoProfile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonDataCommand.toString();
    }

    private static JSONArray toJSON(List<Camera.Size> sizes, Camera.Size current) throws JSONException {
        // Sizes 320 x 240 and 1920 x 1080 with 1920 x 1080 current give
        // {"w":320,"h":240,"c":false} and {"w":1920,"h":1080,"c":true}. Camera.Size.equals
        // compares width and height, and a null current marks none.
        JSONArray array = new JSONArray();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                JSONObject row = new JSONObject();
                row.put("w", size.width);
                row.put("h", size.height);
                row.put("c", size.equals(current));
                array.put(row);
            }
        }
        return array;
    }
}
