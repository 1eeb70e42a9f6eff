package com.elrovan.wear.zicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watch's remote, from its launcher activity, with the phone's side running.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    private final Host host = new Host();
    private Activity watch;

    @Before
    public void open() {
        watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run();
    }

    private void click(int id) {
        watch.findViewById(id).performClick();
        host.run();
    }

    private String label() {
        return ((TextView) watch.findViewById(R.id.resolution)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Camera.Parameters phoneCamera() {
        return host.camera().getParameters();
    }

    @Test
    public void openingConnectsAndThePhoneAnswers() {
        assertEquals(Arrays.asList("CONNECT"), host.toPhone);
        assertEquals("/zicam/camera ACK", host.toWatch.get(0));
        assertTrue(host.toWatch.get(1).contains("\"command\":\"SETTINGS\""));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        host.run();
        assertEquals(Arrays.asList("CONNECT", "P"), host.toPhone);
    }

    @Test
    public void aPreviewFrameShows() {
        host.frames(11);
        assertTrue(host.toWatch.get(host.toWatch.size() - 1).matches("/zicam/camera \\d+ bytes"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) watch.findViewById(R.id.cameraPreview)).getDrawable()).getBitmap();
        assertEquals(phoneCamera().getPreviewSize().width, shown.getWidth());
        assertEquals(phoneCamera().getPreviewSize().height, shown.getHeight());
    }
}
