/*
 * Runs the watch's launcher activity through one fixed session and prints a log of it. Each step
 * either clicks a button or makes Host feed preview frames. Then show prints the messages that
 * Host's toPhone and toWatch lists collected, and what the watch screen holds. show empties both
 * lists, so each block of output holds only that step's messages. The steps run in a fixed order,
 * and the labels assume the two video triggers come after the mode button.
 */
package com.elrovan.wear.zicam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (see the README): the watch's launcher activity, with the
 * phone's side run through the stand-ins and the host's part done by Host. It presses the watch's
 * buttons as a user would and prints what passed between the watch and the phone, and what the
 * watch screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ZicamStart {

    private final Host host = new Host();
    private Activity watch;

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any findViewById below.
        watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("the watch opens the remote", host.run());
        host.frames(20);
        // show gets host itself here, not the result of host.run(), so it prints whatever
        // frames(20) left in the two lists.
        show("the phone's camera sends preview frames", host);
        press(R.id.triggerButton, "trigger: take a photo");
        press(R.id.flashButton, "flash button");
        press(R.id.modeButton, "mode button: video");
        press(R.id.triggerButton, "trigger: start a video");
        press(R.id.triggerButton, "trigger: stop the video");
    }

    /**
     * Clicks the view through its OnClickListener, then calls host.run() and prints the step with
     * what it returns.
     */
    private void press(int button, String step) {
        watch.findViewById(button).performClick();
        show(step, host.run());
    }

    private void show(String step, Host host) {
        System.out.println("== " + step);
        for (String message : host.toPhone) {
            System.out.println("watch -> phone  " + message);
        }
        for (String message : host.toWatch) {
            System.out.println("phone -> watch  " + message);
        }
        host.toPhone.clear();
        host.toWatch.clear();
        Drawable preview = ((ImageView) watch.findViewById(R.id.cameraPreview)).getDrawable();
        // A preview that is not a BitmapDrawable, null included, prints as "empty".
        Bitmap frame = preview instanceof BitmapDrawable ? ((BitmapDrawable) preview).getBitmap() : null;
        TextView error = watch.findViewById(R.id.errorMessageTextView);
        // Newlines in the size label print as 'x', so a two-line label of 640 over 480 prints as
        // 640x480. The error text is added only while its view is VISIBLE.
        System.out.println("watch screen:   size label \"" + ((TextView) watch.findViewById(R.id.resolution)).getText()
                .toString().replace('\n', 'x') + "\", preview " + (frame != null ? frame.getWidth() + "x" + frame.getHeight() : "empty")
                + (error.getVisibility() == View.VISIBLE ? ", message \"" + error.getText() + "\"" : ""));
    }
}
