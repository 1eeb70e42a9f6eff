/*
 * Runs the watch and the phone inside one Robolectric application. The constructor sets up
 * cameras, video profiles and sensors and registers as a message listener. run is the pump: it
 * idles the main looper, retires services that stopped themselves, starts the next requested
 * service and creates new preview surfaces, repeating until nothing is left. send, frames and the
 * tests' own actions end with run, so every step sees the whole exchange. The shadows at the end
 * replace device behaviour where a test's configuration names them.
 */
package com.elrovan.wear.zicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part that Robolectric leaves out, and no more: it gives the phone a back and a
 * front camera, video profiles and sensors, starts the services that the app asks for, creates the
 * preview surface and feeds preview frames. It also notes what passes between the watch and the
 * phone.
 */
class Host implements MessageApi.MessageListener {

    /**
     * The one application both sides run in, so services, windows, preferences and sensors are
     * shared.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /** Texts that the watch sent to the phone. */
    final List<String> toPhone = new ArrayList<>();
    /** Messages that the phone sent to the watch: "path text", or "path N bytes" for an image. */
    final List<String> toWatch = new ArrayList<>();
    /**
     * One controller per service class: created on its first start intent, given every later one,
     * and destroyed once the service stops itself.
     */
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Previews whose surfaceCreated has already been called.
     */
    final Set<View> surfaces = new HashSet<>();
    final GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();

    Host() {
        // Camera 0 faces back at 90 degrees and camera 1 front at 270; the tests expect these in
        // ROTATION and R commands.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        Wearable.MessageApi.addListener(client, this);
        // Each row is a quality with its frame width and height, registered for camera 0, so 480p
        // records 720 x 480.
        int[][] profiles = {{CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_480P, 720, 480}};
        for (int[] profile : profiles) {
            ShadowCamcorderProfile.addProfile(0, profile[0], ShadowCamcorderProfile.createProfile(
                    0, profile[0], 2, 2, 8000000, 30, profile[1], profile[2], 3, 96000, 48000, 2));
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        // Everything on the message path is text. On the camera path only payloads under 8 bytes
        // are, so the 3-byte ACK reads "/zicam/camera ACK" while an image reads like
        // "/zicam/camera 5123 bytes".
        boolean text = event.getPath().equals("/zicam/message") || event.getData().length < 8;
        toWatch.add(event.getPath() + " " + (text ? new String(event.getData()) : event.getData().length + " bytes"));
    }

    /** Runs what the app started, as Android does, until nothing is left to do. */
    @SuppressWarnings("unchecked")
    Host run() {
        Intent intent;
        int steps = 0;
        do {
            // A watch and phone that keep answering each other fail the test after 1000 rounds
            // instead of hanging.
            if (++steps > 1000) {
                throw new AssertionError("The watch and the phone never stop messaging");
            }
            // Runs what is due now, which may start services or post messages.
            shadowOf(app.getMainLooper()).idle();
            // Loops over a copy because retired services are removed from the map inside it.
            for (Class<?> service : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(service).get()).isStoppedBySelf()) {
                    services.remove(service).destroy();
                }
            }
            intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // A start intent with a "message" extra is how a text from the watch shows up
                // here.
                if (intent.hasExtra("message")) {
                    toPhone.add(intent.getStringExtra("message"));
                }
                Class<? extends Service> service = (Class<? extends Service>) ReflectionHelpers.loadClass(
                        getClass().getClassLoader(), intent.getComponent().getClassName());
                // A service is created once; every start then reaches it through startCommand, as
                // on a device.
                if (!services.containsKey(service)) {
                    services.put(service, Robolectric.buildService(service, intent).create());
                }
                services.get(service).withIntent(intent).startCommand(0, 1);
                // A started service may have added a preview window, whose surface must exist
                // before its preview runs.
                createSurfaces();
            }
        } while (intent != null);
        return this;
    }

    /** Sends a text to the phone as the watch does. */
    void send(String text) {
        // The first connected node is taken as the phone, as MainActivity does.
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(nodes -> Wearable.MessageApi.sendMessage(
                client, nodes.getNodes().get(0).getId(), "/zicam/message", text.getBytes()));
        run();
    }

    /** Creates the surface of each preview window that the phone added. */
    void createSurfaces() {
        for (View view : windows()) {
            // add is false for a view already handled, so each preview gets surfaceCreated once.
            if (view instanceof CameraPreview && surfaces.add(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                // A copy, so a callback that adds or removes callbacks doesn't disturb the loop.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        }
    }

    List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The camera of the phone's preview window, or null when there is none. */
    Camera camera() {
        for (View view : windows()) {
            if (view instanceof CameraPreview) {
                // Reads the preview's private camera by reflection, from the first preview window
                // found.
                return ReflectionHelpers.getField(view, "mCamera");
            }
        }
        return null;
    }

    /** Feeds this many NV21 preview frames of the preview's size. */
    void frames(int count) {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            // NV21 uses 1.5 bytes per pixel, so a 320 x 240 preview gets 115200 zero bytes, a
            // black frame.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
        run();
    }

    /** Encodes a grey image of this size and brightness as JPEG. */
    static byte[] jpeg(int width, int height, byte[] grey) throws IOException {
        // grey needs one byte per pixel, width times height in all.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, width, height, grey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** YuvImage's JPEG encoder is native, which Robolectric leaves out: this one encodes the frame's luma. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
            // NV21 begins with the luma plane of width times height bytes, which is kept; the
            // chroma, rectangle and quality are ignored.
            byte[] luma = java.util.Arrays.copyOf(image.getYuvData(), image.getWidth() * image.getHeight());
            stream.write(jpeg(image.getWidth(), image.getHeight(), luma));
            return true;
        }
    }

    /** A camera whose pictures are JPEG images, as a device's are. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // Only the JPEG callback is called, at once and on the caller's thread, with a
                // black 64 x 48 image.
                jpeg.onPictureTaken(Host.jpeg(64, 48, new byte[64 * 48]), camera);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every open fails, as when another app holds the camera, so no CameraPreview can be
            // built.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
