/*
 * Drives the phone's side with texts sent the way the watch sends them, then checks the camera,
 * the services and the replies Host recorded. Each test gets a new Host, and the main looper's
 * clock is moved forward by hand to reach timeouts.
 */
package com.elrovan.wear.zicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's side, from the watch's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * The reply as Host records it: the path, a space, then the JSON text.
     */
    private static final String NO_LICENSE = "/zicam/message {\"command\":\"NOLICENSE\"}";

    private final Host host = new Host();

    @Test
    public void disconnectOrSilenceStopsThePhoneAndFreesTheCamera() {
        host.send("CONNECT");
        Camera camera = host.camera();
        host.send("DISCONNECT");
        // After DISCONNECT the camera is released, the provider service is gone and no preview
        // window remains.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(host.services.containsKey(ProviderService.class));
        assertNull(host.camera());

        host.send("CONNECT");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        host.send("P");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        host.run();
        assertTrue(host.services.containsKey(ProviderService.class));
        // The phone must still be running 20 seconds after "P" and be gone, preview and all, one
        // second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.run();
        assertFalse(host.services.containsKey(ProviderService.class));
        assertNull(host.camera());
    }

    @Test
    public void sizeCommandsChangeTheCameraAndTheNextSettingsMarkIt() throws Exception {
        host.send("CONNECT");
        // The test relies on this being the camera's live parameters: the video sizes set here
        // appear in later SETTINGS, and the picture size set by the phone shows here.
        Camera.Parameters parameters = host.camera().getParameters();
        parameters.set("video-size-values", "1280x720,640x480");
        int told = host.toWatch.size();
        // A picture size with no numbers is ignored and brings no reply.
        host.send("CR-");
        assertEquals(told, host.toWatch.size());
        host.send("CR-800-600");
        assertEquals(800, parameters.getPictureSize().width);
        host.send("VP-480p");
        // With no video size set, 480p records at Host's 720 x 480.
        host.send("STARTRECORDING");
        // The preview is built anew around recordings, so the window is looked up again each time.
        MediaRecorder recorder = ReflectionHelpers.getField(host.windows().get(0), "mMediaRecorder");
        assertEquals(720, shadowOf(recorder).getVideoWidth());
        assertEquals(480, shadowOf(recorder).getVideoHeight());
        host.send("STOPRECORDING");
        host.send("VR-640-480");
        // The last reply is the SETTINGS sent for VR-640-480, with its path stripped.
        JSONObject settings = new JSONObject(host.toWatch.get(host.toWatch.size() - 1).substring("/zicam/message ".length()));
        assertEquals(2, settings.getInt("videoProfile"));
        assertTrue(settings.getJSONArray("pictureSizes").getJSONObject(2).getBoolean("c"));
        assertFalse(settings.getJSONArray("pictureSizes").getJSONObject(0).getBoolean("c"));
        // Index 1 of the two video sizes set above is 640 x 480.
        assertTrue(settings.getJSONArray("videoSizes").getJSONObject(1).getBoolean("c"));
        host.send("STARTRECORDING");
        recorder = ReflectionHelpers.getField(host.windows().get(0), "mMediaRecorder");
        assertEquals(640, shadowOf(recorder).getVideoWidth());
    }

    @Test
    public void fromTheFourthRefusedStartEveryCommandGetsNoLicenceAndNoFrameGoes() {
        for (int start = 1; start <= 3; start++) {
            host.send("DISCONNECT");
        }
        // Three starts in a row bring neither NOLICENSE nor a started activity.
        assertFalse(host.toWatch.contains(NO_LICENSE));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.send("CONNECT");
        assertTrue(host.toWatch.contains(NO_LICENSE));
        host.send("T");
        int told = host.toWatch.size();
        assertEquals(NO_LICENSE, host.toWatch.get(told - 1));
        // Eleven frames are enough for one image in WatchTest, yet none is sent once unlicensed.
        host.frames(11);
        assertEquals(told, host.toWatch.size());
        assertEquals(Uri.parse("market://details?id=com.elrovan.wear.zicam"), shadowOf(host.app).getNextStartedActivity().getData());
    }
}
