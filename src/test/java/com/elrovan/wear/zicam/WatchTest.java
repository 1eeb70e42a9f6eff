/*
 * Starts MainActivity before each test, then drives it with clicks, swipes and sensor events. Each
 * action is followed by Host.run, so the phone's answers have arrived before the checks. Host
 * records what each side sent, and its camera and preferences show the phone's state. Timed
 * behaviour, such as the self-timer and the periodic "P", is reached by moving the main looper's
 * clock.
 */
package com.elrovan.wear.zicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watch's remote, from its launcher activity, with the phone's side running.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    private final Host host = new Host();
    /**
     * screen drives the activity's lifecycle; watch is the activity checked, replaced when a test
     * builds a new one.
     */
    private ActivityController<MainActivity> screen;
    private Activity watch;

    @Before
    public void open() {
        // setup takes the activity to resumed, which sends CONNECT; run then lets the phone start
        // and answer before any test.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        watch = screen.get();
        host.run();
    }

    private void click(int id) {
        watch.findViewById(id).performClick();
        host.run();
    }

    private String label() {
        return ((TextView) watch.findViewById(R.id.resolution)).getText().toString();
    }

    /**
     * The resource id the drawable was made from, so icons can be compared.
     */
    private int image(int id) {
        return shadowOf(((ImageView) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Camera.Parameters phoneCamera() {
        return host.camera().getParameters();
    }

    private void swipe(float fromY, float toY) {
        View layout = watch.findViewById(R.id.swipeLayout);
        long now = SystemClock.uptimeMillis();
        // Down and up share one instant and x, so only the vertical distance counts.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
        host.run();
    }

    private void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        // Goes to every listener registered for that sensor type in the shared application.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        host.run();
    }

    @Test
    public void openingConnectsThroughTheListenerAndThePhoneAnswers() {
        // CONNECT goes out through ListenerService, and the phone answers with ACK on the camera
        // path before its first SETTINGS.
        assertEquals(Arrays.asList("CONNECT"), host.toPhone);
        assertTrue(host.services.containsKey(ListenerService.class));
        assertEquals("/zicam/camera ACK", host.toWatch.get(0));
        assertTrue(host.toWatch.get(1).contains("\"command\":\"SETTINGS\""));
        // Ten quiet seconds bring a "P" from the watch. After destroy and 30 more seconds, nothing
        // is left scheduled on the main looper.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        host.run();
        assertEquals(Arrays.asList("CONNECT", "P"), host.toPhone);
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        host.run();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void everyFewPreviewFramesShowOnTheWatch() {
        host.toWatch.clear();
        // Ten frames send nothing; the eleventh goes out as an image and is shown at the preview's
        // own size.
        host.frames(10);
        assertTrue(host.toWatch.isEmpty());
        host.frames(1);
        assertTrue(host.toWatch.get(0).matches("/zicam/camera [1-9]\\d* bytes"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) watch.findViewById(R.id.cameraPreview)).getDrawable()).getBitmap();
        assertEquals(phoneCamera().getPreviewSize().width, shown.getWidth());
        assertEquals(phoneCamera().getPreviewSize().height, shown.getHeight());
    }

    @Test
    public void theTriggerTakesAPhotoTaggedWithTheLocation() throws Exception {
        // A southern, eastern place tests both hemisphere tags.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8688);
        here.setLongitude(151.2093);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(R.id.triggerButton);
        // The shot is preceded by the flash mode, "FA" by default.
        assertEquals(Arrays.asList("CONNECT", "FA", "T"), host.toPhone);
        File[] photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        ExifInterface exif = new ExifInterface(photos[0].getPath());
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(-33.8688, latLong[0], 1e-3);
        assertEquals(151.2093, latLong[1], 1e-3);
        // The preview runs again after the picture.
        assertTrue(shadowOf(host.camera()).isPreviewing());
    }

    @Test
    public void theSelfTimerCyclesAndCountsDownBeforeTheShot() {
        // The timer button steps through 2, 5, 10 and 0 seconds, then back to 2.
        int[] icons = {R.drawable.ic_indicator_timer_2, R.drawable.ic_indicator_timer_5,
                R.drawable.ic_indicator_timer_10, R.drawable.ic_indicator_timer_0, R.drawable.ic_indicator_timer_2};
        for (int icon : icons) {
            click(R.id.timerButton);
            assertEquals(icon, image(R.id.timerButton));
        }
        // With 2 seconds set, the trigger shows a countdown and sends nothing. After one second it
        // reads "1"; after two, "T" goes and the countdown hides.
        click(R.id.triggerButton);
        TextView countDown = watch.findViewById(R.id.countDown);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals(Arrays.asList("CONNECT"), host.toPhone);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", countDown.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.run();
        assertEquals(Arrays.asList("CONNECT", "T"), host.toPhone);
        assertEquals(View.INVISIBLE, countDown.getVisibility());
    }

    @Test
    public void theFlashCyclesIsRememberedAndLightsTheTorchInVideoMode() {
        // Lets the phone's camera accept all four modes, so every command takes effect.
        phoneCamera().set("flash-mode-values", "auto,on,off,torch");
        click(R.id.flashButton);
        assertEquals("on", phoneCamera().getFlashMode());
        click(R.id.flashButton);
        assertEquals("off", phoneCamera().getFlashMode());
        click(R.id.flashButton);
        click(R.id.flashButton);
        // The four clicks send FF, FO, FA and FF again; the camera turns "on" after FF and "off"
        // after FO.
        assertEquals(Arrays.asList("CONNECT", "FF", "FO", "FA", "FF"), host.toPhone);
        assertEquals(R.drawable.ic_flash_on_holo_light, image(R.id.flashButton));

        // A new activity shows the last flash mode, so the choice is kept.
        watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.ic_flash_on_holo_light, image(R.id.flashButton));
        click(R.id.modeButton);
        click(R.id.flashButton);
        // In video mode the flash button lights the torch, and the next click turns it off.
        assertEquals("torch", phoneCamera().getFlashMode());
        assertEquals(R.drawable.ic_flash_torch, image(R.id.flashButton));
        click(R.id.flashButton);
        assertEquals("off", phoneCamera().getFlashMode());
    }

    @Test
    public void theCameraButtonOpensTheNextCameraAndTheChoiceStays() {
        Camera back = host.camera();
        // "C" releases the back camera and opens camera 1. The front camera at 270 with the device
        // at 0 gives (270 - 0) % 360 = 270, the ROTATION sent. The choice is stored as "cameraID",
        // and a second click returns to camera 0.
        click(R.id.cameraButton);
        assertEquals("C", host.toPhone.get(1));
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"ROTATION\",\"angle\":270}"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("cameraID", 0));
        click(R.id.cameraButton);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theTriggerStartsAndStopsAVideo() {
        click(R.id.modeButton);
        // In video mode the mode button shows the way back to photos.
        assertEquals(R.drawable.ic_switch_camera, image(R.id.modeButton));
        click(R.id.triggerButton);
        // The rotation goes before recording: the back camera's 90 plus the device's 0 gives R90.
        assertEquals(Arrays.asList("CONNECT", "R90", "STARTRECORDING"), host.toPhone);
        assertTrue(host.toWatch.containsAll(Arrays.asList("/zicam/message {\"command\":\"RECORD_ON\"}",
                "/zicam/message {\"command\":\"PREVIEW_OFF\"}")));
        assertEquals(R.drawable.ic_trigger_on, image(R.id.triggerButton));
        // The error text shows because the phone sends no frames while recording.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.errorMessageTextView).getVisibility());
        Camera camera = host.camera();
        click(R.id.triggerButton);
        assertEquals("STOPRECORDING", host.toPhone.get(3));
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"RECORD_OFF\"}"));
        assertEquals(R.drawable.ic_trigger_off, image(R.id.triggerButton));
        // Stopping builds the preview anew: the old camera is released and the new one previews.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(host.camera()).isPreviewing());
    }

    @Test
    public void leavingVideoModeIsRefusedWhileRecordingOrWithTheTorchOn() {
        // Leaving video mode is refused while recording and again while the torch is on. With both
        // off the mode changes and the timer button shows again.
        click(R.id.modeButton);
        click(R.id.triggerButton);
        click(R.id.modeButton);
        assertEquals(R.drawable.ic_switch_camera, image(R.id.modeButton));
        click(R.id.triggerButton);
        click(R.id.flashButton);
        click(R.id.modeButton);
        assertEquals(R.drawable.ic_switch_camera, image(R.id.modeButton));
        click(R.id.flashButton);
        click(R.id.modeButton);
        assertEquals(R.drawable.ic_switch_video, image(R.id.modeButton));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.timerButton).getVisibility());
    }

    @Test
    public void verticalSwipesZoomWithinTheCamerasRange() {
        // Zoom runs from 0 to a maximum of 1.
        phoneCamera().set("zoom-supported", "true");
        phoneCamera().set("max-zoom", "1");
        // A downward swipe sends "Z-" and stays at 0; two upward ones send "Z+" twice and stop at
        // 1; a 40-pixel swipe sends nothing.
        swipe(100, 200);
        assertEquals(0, phoneCamera().getZoom());
        swipe(200, 100);
        swipe(200, 100);
        assertEquals(1, phoneCamera().getZoom());
        swipe(100, 140);
        assertEquals(Arrays.asList("CONNECT", "Z-", "Z+", "Z+"), host.toPhone);
    }

    @Test
    public void aLongPressTogglesWristModeWhereAFlickShoots() {
        View preview = watch.findViewById(R.id.cameraPreview);
        // A long press shows wrist mode, where a flick of -6 then 6 on z gives one shot with its
        // flash mode.
        preview.performLongClick();
        assertEquals(View.VISIBLE, watch.findViewById(R.id.wristMode).getVisibility());
        sense(Sensor.TYPE_LINEAR_ACCELERATION, 0, 0, -6);
        sense(Sensor.TYPE_LINEAR_ACCELERATION, 0, 0, 6);
        assertEquals(Arrays.asList("CONNECT", "FA", "T"), host.toPhone);
        // After pause and resume a single -6 shoots again. A second long press leaves wrist mode,
        // and a flick then sends nothing.
        screen.pause().resume();
        sense(Sensor.TYPE_LINEAR_ACCELERATION, 0, 0, -6);
        assertEquals(Arrays.asList("CONNECT", "FA", "T", "FA", "T"), host.toPhone);
        preview.performLongClick();
        assertEquals(View.INVISIBLE, watch.findViewById(R.id.wristMode).getVisibility());
        sense(Sensor.TYPE_LINEAR_ACCELERATION, 0, 0, 6);
        assertEquals(5, host.toPhone.size());
    }

    @Test
    public void thePhonesBatteryAndOrientationShowOnTheWatch() {
        // The phone's battery broadcast reaches the watch as BL, and the bar shows 42.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        host.run();
        ProgressBar battery = watch.findViewById(R.id.battery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(42, battery.getProgress());
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"BL\",\"level\":42,\"isCharging\":true}"));
        // Gravity along negative x gives ROTATION 180 and a preview turned by 180 degrees.
        sense(Sensor.TYPE_ACCELEROMETER, -9.8f, 0, 0);
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"ROTATION\",\"angle\":180}"));
        assertEquals(180, watch.findViewById(R.id.cameraPreview).getRotation(), 0);
    }

    @Test
    @Config(shadows = Host.BusyCamera.class)
    public void aCameraInUseIsToldOnTheWatch() {
        // BusyCamera makes every open fail, so the phone reports CAMERA_IN_USE and the watch shows
        // its error.
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"CAMERA_IN_USE\"}"));
        TextView error = watch.findViewById(R.id.errorMessageTextView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(watch.getString(R.string.camera_in_use), error.getText().toString());
    }

    @Test
    public void theSizeLabelPicksThePictureSizeAndTheVideoProfile() {
        click(R.id.resolution);
        // The label opens the picture size picker for a result; its row 1 is 640 x 480 among the
        // phone's sizes.
        Intent picker = shadowOf(watch).getNextStartedActivityForResult().intent;
        assertEquals(CameraResolutionActivity.class.getName(), picker.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(CameraResolutionActivity.class, picker).setup().get();
        ((ViewGroup) chooser.findViewById(R.id.list)).getChildAt(1).performClick();
        // The picker's result is handed back by hand, as the system would.
        shadowOf(watch).receiveResult(picker, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        host.run();
        assertEquals("CR-640-480", host.toPhone.get(1));
        assertEquals(640, phoneCamera().getPictureSize().width);
        assertEquals("640\n480", label());

        click(R.id.modeButton);
        click(R.id.resolution);
        picker = shadowOf(watch).getNextStartedActivityForResult().intent;
        // Index 1 is the default "720p", since nothing is stored yet.
        assertEquals(1, picker.getIntExtra("index", -1));
        chooser = Robolectric.buildActivity(VideoResolutionActivity.class, picker).setup().get();
        ((ViewGroup) chooser.findViewById(R.id.list)).getChildAt(2).performClick();
        shadowOf(watch).receiveResult(picker, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        host.run();
        assertEquals("VP-480p", host.toPhone.get(2));
        assertTrue(host.toWatch.get(host.toWatch.size() - 1).contains("\"videoProfile\":2"));
        // In video mode the label shows the profile, read again after switching away and back.
        click(R.id.modeButton);
        click(R.id.modeButton);
        assertEquals("480p", label());
    }

    @Test
    public void fromTheFourthRefusedStartThePhoneAnswersNoLicence() {
        // The start in @Before was the first, so the loop makes starts two to four; NOLICENSE must
        // not come before the last of them.
        for (int start = 2; start <= 4; start++) {
            assertFalse(host.toWatch.contains("/zicam/message {\"command\":\"NOLICENSE\"}"));
            host.send("DISCONNECT");
            host.send("CONNECT");
        }
        assertTrue(host.toWatch.contains("/zicam/message {\"command\":\"NOLICENSE\"}"));
        assertEquals(Uri.parse("market://details?id=com.elrovan.wear.zicam"), shadowOf(host.app).getNextStartedActivity().getData());
        TextView error = watch.findViewById(R.id.errorMessageTextView);
        assertEquals(watch.getString(R.string.no_license), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // Unlicensed, the watch hides the preview, shows the error and answers DISCONNECT, which
        // stops the phone's service and frees its camera.
        assertEquals(View.INVISIBLE, watch.findViewById(R.id.cameraPreview).getVisibility());
        assertEquals("DISCONNECT", host.toPhone.get(host.toPhone.size() - 1));
        assertFalse(host.services.containsKey(ProviderService.class));
        assertNull(host.camera());
        // Ten more seconds pass and the last text is still DISCONNECT, so no "P" follows.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        host.run();
        assertEquals("DISCONNECT", host.toPhone.get(host.toPhone.size() - 1));
    }
}
