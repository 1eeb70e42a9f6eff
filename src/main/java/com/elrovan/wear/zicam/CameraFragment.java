/*
 * Drives a remote camera from a watch screen: taps, swipes and wrist flicks become short text
 * messages sent through the host activity, and the other side answers with JSON commands and raw
 * image frames that update the preview and controls. View references are filled in only once the
 * WatchViewStub inflates its layout, so every handler that touches a view relies on that callback
 * having run. A repeating "P" message goes out every 10 seconds from activity creation. Photo and
 * video mode share the same buttons, switched by isCameraMode, and an optional accelerometer
 * gesture fires the same shutter path as the trigger button.
 */
package com.elrovan.wear.zicam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraFragment extends Fragment
        implements View.OnClickListener, CameraReceiver, SensorEventListener {

    public final static String TAG = "Zicam-mobile";

    private Context mContext;

    private ImageButton mCameraButton;
    private ImageButton mFlashButton;
    private ImageButton mTimerButton;
    private ImageButton mTriggerButton;
    private ImageButton mModeButton;

    private ImageView mCameraView;
    private TextView mErrorMessage;
    private ImageView mWristMode;

    private ProgressBar mBatteryLevel;
    private TextView mCountDown;
    private ProgressBar mSpinner;
    private TextView mResolutionTextView;

    private LinearLayout mSwipeLayout;

    private SensorManager mSensorMgr;
    private Sensor mWristSensor;

    /**
     * Rows of {delay in seconds, indicator drawable}, selected by timerIndex; row 0 means an
     * immediate shot. timerIndex is not saved, so each new fragment starts at no delay.
     */
    int [][] timerSettings = {{0, R.drawable.ic_indicator_timer_0},
            {2, R.drawable.ic_indicator_timer_2},
            {5, R.drawable.ic_indicator_timer_5},
            {10, R.drawable.ic_indicator_timer_10}};
    private int timerIndex;
    /**
     * Parallel to flashImage and both indexed by flashIndex; the letter is appended to "F" to form
     * the flash message, e.g. index 1 sends "FF".
     */
    String [] flashSettings = {"A", "F", "O"};
    int [] flashImage = {R.drawable.ic_flash_auto_holo_light,
                        R.drawable.ic_flash_on_holo_light,
                        R.drawable.ic_flash_off_holo_light};
    int flashIndex = 0;
    /**
     * Labels indexed by mCurrentVideoProfile, whose default of 1 shows "720p" until a SETTINGS
     * command supplies the remote profile.
     */
    String [] videoProfiles = {"1080p", "720p", "480p"};
    private boolean isVideoRecording = false;
    private boolean isFlashOn = false;

    private View.OnClickListener clickListener;
    private Handler handler = new Handler();

    private boolean isCameraMode = true;
    /**
     * Torch state used only in video mode, where the flash button toggles "FON"/"FOFF" instead of
     * cycling flashSettings.
     */
    private Boolean isTorchOn = false;

    private String mCurrentPictureResolution = "...";
    private String mCurrentVideoResolution = "...";
    private int mCurrentVideoProfile = 1;
    private int bmpWidth;
    private int bmpHeight;
    private ArrayList<SizeSettings> cameraSizeList = new ArrayList<SizeSettings>();
    private ArrayList<SizeSettings> videoSizeList = new ArrayList<SizeSettings>();
    /**
     * Filled by the SETTINGS command; the picture string is handed to the resolution picker as its
     * "list" extra.
     */
    private String cameraSizeListAsJSON = "";
    private String videoSizeListAsJSON = "";

    private Boolean wristGestureMode = false;

    private Vibrator v;

    private int currentAngle;

    private SharedPreferences mSharedPreferences;

    /**
     * One size row from a SETTINGS command, taken from its "w", "h" and "c" fields; current marks
     * the size the remote side reports as active.
     */
    private class SizeSettings {
        public int width;
        public int height;
        Boolean current;

        public SizeSettings(int width, int height, Boolean current) {
            this.width = width;
            this.height = height;
            this.current = current;
        }
    }

    /**
     * Sends "P" every 10 s and reposts itself. The NOLICENSE handler, which clears this handler's
     * queue, and onDestroy stop it.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessage("P");
            handler.postDelayed(this, 10000);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_camera, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The preview must stay visible while the camera is in use, so the watch screen is kept
        // from sleeping for as long as this window shows.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = getActivity();
        clickListener = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mWristSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        final WatchViewStub stub = (WatchViewStub) getView().findViewById(R.id.watch_view_stub);
        // Inflation is asynchronous, so every view lookup and listener hookup waits for this
        // callback; the saved rotation and flash choice are restored here because they need the
        // views.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mCameraButton = (ImageButton) stub.findViewById(R.id.cameraButton);
                mFlashButton = (ImageButton) stub.findViewById(R.id.flashButton);
                mTimerButton = (ImageButton) stub.findViewById(R.id.timerButton);
                mTriggerButton = (ImageButton) stub.findViewById(R.id.triggerButton);
                mCameraView = (ImageView) stub.findViewById(R.id.cameraPreview);
                mModeButton = (ImageButton) stub.findViewById(R.id.modeButton);
                mErrorMessage = (TextView) stub.findViewById(R.id.errorMessageTextView);
                mResolutionTextView = (TextView) stub.findViewById(R.id.resolution);
                mWristMode = (ImageView) stub.findViewById(R.id.wristMode);
                mCountDown = (TextView) stub.findViewById(R.id.countDown);
                mBatteryLevel = (ProgressBar) stub.findViewById(R.id.battery);
                mSpinner = (ProgressBar) stub.findViewById(R.id.progressBar);
                mBatteryLevel.setIndeterminate(false);

                mCameraButton.setOnClickListener(clickListener);
                mFlashButton.setOnClickListener(clickListener);
                mTimerButton.setOnClickListener(clickListener);
                mTriggerButton.setOnClickListener(clickListener);
                mModeButton.setOnClickListener(clickListener);
                mResolutionTextView.setOnClickListener(clickListener);

                try {
                    PackageManager manager = mContext.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            mContext.getPackageName(), 0);
                    String version = info.versionName;
                    // The resolution label shows the app version until a SETTINGS command replaces
                    // it with the current size.
                    mResolutionTextView.setText(version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                mCameraView.setClickable(true);
                mCameraView.setFocusable(true);

                mSwipeLayout = (LinearLayout) stub.findViewById(R.id.swipeLayout);
                mSwipeLayout.setClickable(true);

                mCameraView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // A long press on the preview or on the swipe area toggles wrist-gesture mode;
                // setWristMode then shows the indicator and registers or drops the sensor
                // listener.
                mCameraView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        wristGestureMode = !wristGestureMode;
                        setWristMode();
                        return true;
                    }
                });

                mSwipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        wristGestureMode = !wristGestureMode;
                        setWristMode();
                        return true;
                    }
                });

                ActivitySwipeDetector swipe = new ActivitySwipeDetector();
                mSwipeLayout.setOnTouchListener(swipe);

                currentAngle = mSharedPreferences.getInt("rotation", 0);
                rotateImage();

                flashIndex = mSharedPreferences.getInt("flashIndex", 0);
                // flashIndex comes from preferences and indexes flashImage directly, so the stored
                // value must stay within 0..2.
                mFlashButton.setImageResource(flashImage[flashIndex]);

                setWristMode();
            }
        });

        animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha);

        // The first ping goes out 10 seconds after creation; the runnable then keeps re-posting
        // itself.
        handler.postDelayed(pingRunnable, 10000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause dropped the sensor listener; wrist mode is only on once the layout is inflated.
        if (wristGestureMode)
            setWristMode();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pingRunnable);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the listener here stops accelerometer updates while the fragment is not in the
        // foreground.
        mSensorMgr.unregisterListener(this);
    }

    /**
     * Visibility of the wrist indicator and sensor registration always change together, keyed on
     * wristGestureMode.
     */
    private void setWristMode() {
        if (wristGestureMode) {
            mWristMode.setVisibility(View.VISIBLE);
            mSensorMgr.registerListener(this, mWristSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        else {
            mWristMode.setVisibility(View.INVISIBLE);
            mSensorMgr.unregisterListener(this);
        }
    }

    /**
     * Messages go to the host activity cast as MessageSender; any exception, including a failed
     * cast or a missing activity, is swallowed, so the message is silently dropped.
     */
    private void sendMessage(String message) {
        try {
            ((MessageSender) getActivity()).sendMessage(message);
        } catch (Exception e) {

        }
    }

    /**
     * Each message is a JSON object whose "command" field picks the branch. View changes are
     * posted with runOnUiThread so this can run on a non-UI thread; malformed JSON or a missing
     * field is caught and ignored, and unknown commands do nothing.
     */
    @Override
    public void onCommandMessage(String message) {

        JSONObject cmd;
        try {
            cmd = (JSONObject) new JSONTokener(message).nextValue();

            if (cmd.getString("command").contentEquals("BL")) {
                // Battery report: level becomes the progress value, and isCharging picks which bar
                // drawable is shown.
                final int level = cmd.getInt("level");
                final Boolean isCharging = cmd.getBoolean("isCharging");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBatteryLevel.setVisibility(View.VISIBLE);
                        mBatteryLevel.setProgress(level);
                        if (isCharging)
                            mBatteryLevel.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.battery_bar_charging));
                        else
                            mBatteryLevel.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.battery_bar));
                    }
                });
            }
            else if (cmd.getString("command").contentEquals("RECORD_ON")) {
                Log.d(TAG, "Video record started");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTriggerButton.setImageResource(R.drawable.ic_trigger_on);
                    }
                });
                // The recording flag changes only when the remote side confirms, not when the
                // trigger is pressed, so a pending start is still treated as not recording.
                isVideoRecording = true;
            }
            else if (cmd.getString("command").contentEquals("RECORD_OFF")) {
                Log.d(TAG, "Video record ended");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTriggerButton.setImageResource(R.drawable.ic_trigger_off);
                        mErrorMessage.setText(R.string.preview_off);
                        mErrorMessage.setVisibility(View.INVISIBLE);
                    }
                });
                isFlashOn = false;
                isVideoRecording = false;
            }
            else if (cmd.getString("command").contentEquals("NOLICENSE")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage("DISCONNECT");
                        // Clearing every callback on the handler also stops the ping loop, so
                        // nothing more is sent after DISCONNECT.
                        handler.removeCallbacksAndMessages(null);
                        mSpinner.setVisibility(View.INVISIBLE);
                        mCameraView.setVisibility(View.INVISIBLE);
                        mErrorMessage.setText(R.string.no_license);
                        mErrorMessage.setVisibility(View.VISIBLE);
                    }
                });
            }
            else if (cmd.getString("command").contentEquals("ACK")) {}
            else if (cmd.getString("command").contentEquals("CAMERA_IN_USE")) {
                Log.d(TAG, "Video record ended");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorMessage.setText(R.string.camera_in_use);
                        mErrorMessage.setVisibility(View.VISIBLE);
                    }
                });
            }
            else if (cmd.getString("command").contentEquals("PREVIEW_OFF")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorMessage.setVisibility(View.VISIBLE);
                    }
                });
            }
            else if (cmd.getString("command").contentEquals("ROTATION")) {
                // The received angle is applied to the preview and later sent with "R" when
                // recording starts; it is not written to the "rotation" preference here.
                currentAngle = cmd.getInt("angle");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraView.setRotation(currentAngle);
                    }
                });
            }
            else if (cmd.getString("command").contentEquals("SETTINGS")) {
                JSONArray pictures = cmd.getJSONArray("pictureSizes");
                // The whole command, not just the picture array, is kept as text for the picture
                // resolution picker.
                cameraSizeListAsJSON = cmd.toString();
                cameraSizeList.clear();
                for (int i=0; i<pictures.length(); i++){
                    JSONObject row = pictures.getJSONObject(i);
                    cameraSizeList.add(new SizeSettings(row.getInt("w"),
                            row.getInt("h"),
                            row.getBoolean("c")));
                    if (row.getBoolean("c")) {
                        // The current size is shown as width and height on two lines, e.g.
                        // "4000\n3000"; the label changes only in photo mode so the video label is
                        // left alone.
                        mCurrentPictureResolution = String.valueOf(row.getInt("w")) + "\n" + String.valueOf(row.getInt("h"));
                        if (isCameraMode) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mResolutionTextView.setText(mCurrentPictureResolution);
                                }
                            });
                        }
                    }
                }

                JSONArray videos = cmd.getJSONArray("videoSizes");
                videoSizeListAsJSON = videos.toString();
                videoSizeList.clear();
                for (int i=0; i<videos.length(); i++){
                    JSONObject row = videos.getJSONObject(i);
                    videoSizeList.add(new SizeSettings(row.getInt("w"),
                            row.getInt("h"),
                            row.getBoolean("c")));
                    if (row.getBoolean("c")) {
                        mCurrentVideoResolution = String.valueOf(row.getInt("w")) + "\n" + String.valueOf(row.getInt("h"));
                        if (!isCameraMode) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mResolutionTextView.setText(videoProfiles[mCurrentVideoProfile]);
                                }
                            });
                        }
                    }
                }
                // The profile index is read after the loop, so the label runnable above shows
                // whichever index is set by the time it runs on the UI thread.
                mCurrentVideoProfile = cmd.getInt("videoProfile");
            }


        } catch (JSONException e1) {
        }
    }

    @Override
    public void onCameraMessage(final byte[] data) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    mCameraView.setImageBitmap(bMap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Animation animAlpha;

    @Override
    public void onClick(View view) {
        // Every click fades the tapped view and gives a 50 ms vibration before the per-button
        // action.
        view.startAnimation(animAlpha);

        v.vibrate(50);

        if (view == mCameraButton) {
            sendMessage("C");
        } else if (view == mFlashButton) {
            if (isCameraMode) {
                // Cycles 0, 1, 2 and back to 0, sends the new flash setting, and stores the index
                // so it is restored on the next inflation.
                flashIndex++;
                if (flashIndex > flashSettings.length-1)
                    flashIndex = 0;
                sendMessage( "F" + flashSettings[flashIndex]);
                mFlashButton.setImageResource(flashImage[flashIndex]);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("flashIndex", flashIndex);
                editor.commit();
            }
            else {
                if (!isTorchOn) {
                    isTorchOn = true;
                    mFlashButton.setImageResource(R.drawable.ic_flash_torch);
                    sendMessage("FON");
                }
                else {
                    isTorchOn = false;
                    mFlashButton.setImageResource(R.drawable.ic_flash_off_holo_light);
                    sendMessage("FOFF");
                }
            }
        } else if (view == mTimerButton) {
            // Only the indicator changes; the chosen delay is read when the shutter is pressed.
            timerIndex++;
            if (timerIndex > timerSettings.length-1)
                timerIndex = 0;
            mTimerButton.setImageResource(timerSettings[timerIndex][1]);
        } else if (view == mTriggerButton) {
            doShutterClick();
        } else if (view == mModeButton) {
            // Entering video mode hides the timer and shows the flash as off. Leaving it is
            // refused while recording or while the torch is on; the blocking button flashes
            // instead so the state stays consistent with the remote camera.
            if (isCameraMode) {
                isCameraMode = false;
                mModeButton.setImageResource(R.drawable.ic_switch_camera);
                mCameraButton.setImageResource(R.drawable.ic_switch_video_facing_holo_light);
                mTimerButton.setVisibility(View.INVISIBLE);
                mFlashButton.setImageResource(R.drawable.ic_flash_off_holo_light);
                mResolutionTextView.setText(videoProfiles[mCurrentVideoProfile]);

            }
            else {
                if (isVideoRecording) {
                    mTriggerButton.startAnimation(animAlpha);
                }
                else if (isTorchOn) {
                    mFlashButton.startAnimation(animAlpha);
                }
                else {
                    isCameraMode = true;
                    mModeButton.setImageResource(R.drawable.ic_switch_video);
                    mCameraButton.setImageResource(R.drawable.ic_switch_photo_facing_holo_light);
                    mTimerButton.setVisibility(View.VISIBLE);
                    mFlashButton.setImageResource(flashImage[flashIndex]);
                    mResolutionTextView.setText(mCurrentPictureResolution);
                }
            }
        } else if (view == mResolutionTextView) {
            // Request code 1 opens the picture-size list and 2 the video-profile picker;
            // onActivityResult forwards the chosen result string to the remote side.
            if (isCameraMode) {
                Intent i = new Intent(getActivity(), CameraResolutionActivity.class);
                i.putExtra("list", cameraSizeListAsJSON);
                startActivityForResult(i, 1);
            }
            else {
                Intent i = new Intent(getActivity(), VideoResolutionActivity.class);
                i.putExtra("index", mCurrentVideoProfile);
                startActivityForResult(i, 2);
            }
        }
    }

    /**
     * Shared by the trigger button and the wrist gesture. In photo mode an immediate shot sends
     * the flash setting then "T"; a delayed shot counts down and sends only "T". In video mode the
     * press starts or stops recording depending on the last confirmed state.
     */
    private void doShutterClick() {
        if (isCameraMode) {
            // While the countdown label is visible a timer is already running, so further presses
            // are ignored and only one countdown runs at a time.
            if (mCountDown.getVisibility() == View.INVISIBLE) {
                if (timerIndex == 0) {
                    sendMessage("F" + flashSettings[flashIndex]);
                    sendMessage("T");
                } else {
                    mCountDown.setVisibility(View.VISIBLE);
                    // Ticks every 100 ms and shows whole seconds rounded up: for a 5 s delay, 4950
                    // ms left gives 4950/1000+1 = 5, counting down to 1 before onFinish fires.
                    final CountDownTimer ctimer = new CountDownTimer(timerSettings[timerIndex][0] * 1000, 100) {
                        public void onTick(long millisUntilFinished) {
                            mCountDown.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                        }

                        public void onFinish() {
                            sendMessage("T");
                            v.vibrate(50);
                            mCountDown.setVisibility(View.INVISIBLE);
                        }
                    };
                    ctimer.start();
                }
            }
        } else {
            if (isVideoRecording) {
                sendMessage("STOPRECORDING");
            } else {
                // The current rotation angle is sent just before the start request.
                sendMessage("R" + String.valueOf(currentAngle));
                sendMessage("STARTRECORDING");
            }
        }

    }

    /**
     * Applies currentAngle to the preview and stores it under "rotation", the key read back at
     * layout inflation.
     */
    private void rotateImage() {
        mCameraView.setRotation(currentAngle);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("rotation", currentAngle);
        editor.commit();
    }

    /**
     * Last z-axis linear acceleration seen, updated on every sample so the jump test compares
     * consecutive readings.
     */
    float previousAccel;

    /**
     * A flick fires when the new z value exceeds 3 in either direction and differs from the
     * previous sample by more than 10: previous -4 and current 7 give a gap of 11, which triggers;
     * previous 1 and current 8 give 7, which does not.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            if (event.values[2] > 3 || event.values[2] <-3) {
                if (Math.max(previousAccel, event.values[2]) - Math.min(previousAccel, event.values[2]) > 10) {
                    Log.d(TAG, "wrist gesture detected");
                    v.vibrate(300);
                    doShutterClick();
                }
            }
            previousAccel=event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Reads vertical swipes on the swipe area as zoom steps.
     */
    public class ActivitySwipeDetector implements View.OnTouchListener {

        static final int MIN_DISTANCE = 50;
        private float downX, downY, upX, upY;

        public boolean onTouch(View v, MotionEvent event) {
            // The view's own handling runs first so the layout's long-click still toggles wrist
            // mode.
            boolean defaultResult = v.onTouchEvent(event);
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // Consuming ACTION_DOWN is needed to keep receiving the rest of the gesture,
                    // including ACTION_UP.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Deltas are start minus end, so a finger moving up the screen gives a
                    // positive deltaY.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if(Math.abs(deltaX) >= MIN_DISTANCE || Math.abs(deltaY) >= MIN_DISTANCE) {
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (Math.abs(deltaX) > MIN_DISTANCE) {
                                return true;
                            } else {
                                Log.d(TAG, "Horizontal Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
                                return true;
                            }
                        }
                        // swipe vertical?
                        else {
                            // Example: down at y=200 and up at y=120 gives deltaY 80, over 50, so
                            // "Z+" is sent; the reverse movement sends "Z-".
                            if (Math.abs(deltaY) > MIN_DISTANCE) {
                                if (deltaY < 0) {
                                    Log.d(TAG, "Z-");
                                    sendMessage("Z-");
                                    return true;
                                }
                                if (deltaY > 0) {
                                    Log.d(TAG, "Z+");
                                    sendMessage("Z+");
                                    return true;
                                }
                                return true;
                            } else {
                                Log.d(TAG, "Vertical Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
                                return true;
                            }
                        }
                    }
                    else {
                        return true;
                    }
                }
            }
            return defaultResult;
        }

    }

    /**
     * Builds a list label such as "* 4000 X 3000 (12.0 MB)", where the star marks the current size
     * and the figure is the pixel count formatted in SI units.
     */
    public String getStringSize(SizeSettings size) {
        return (size.current ? "* " : "  ") + String.valueOf(size.width) + " X " + String.valueOf(size.height) + " (" + humanReadableByteCount(size.width*size.height, true) + ")";
    }

    /**
     * The exponent is the integer part of the logarithm in the chosen base and picks the prefix
     * letter. Example with si: 12,000,000 gives exp 2, prefix "M", and 12,000,000/1000² = 12.0, so
     * "12.0 MB"; values under the unit come back in plain bytes, e.g. "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                sendMessage(data.getStringExtra("result"));
            }
        } else if (requestCode == 2) {
            if(resultCode == Activity.RESULT_OK){
                sendMessage(data.getStringExtra("result"));
            }
        }
    }

}
