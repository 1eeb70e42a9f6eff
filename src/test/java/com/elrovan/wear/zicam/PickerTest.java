/*
 * Builds each picker activity with the intent the watch would send, then checks its rows and the
 * result a tap returns. rows, text and circle read the list, a row's label and the resource id of
 * the row's marker.
 */
package com.elrovan.wear.zicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch's two size pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private static ViewGroup rows(Activity picker) {
        return picker.findViewById(R.id.list);
    }

    private static String text(Activity picker, int row) {
        return ((TextView) rows(picker).getChildAt(row).findViewById(R.id.time_text)).getText().toString();
    }

    private static int circle(Activity picker, int row) {
        ImageView circle = rows(picker).getChildAt(row).findViewById(R.id.circle);
        // Compares resource ids, since drawables can't be compared directly.
        return shadowOf(circle.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePictureSizePickerListsTheSizesAndReturnsTheTappedOne() {
        String settings = "{\"command\":\"SETTINGS\",\"pictureSizes\":[{\"w\":320,\"h\":240,\"c\":false},"
                + "{\"w\":1920,\"h\":1080,\"c\":true},{\"w\":4000,\"h\":3000,\"c\":false}],\"videoSizes\":[],\"videoProfile\":1}";
        Activity picker = Robolectric.buildActivity(CameraResolutionActivity.class,
                new Intent().putExtra("list", settings)).setup().get();
        assertEquals(3, rows(picker).getChildCount());
        // The bracketed figure is width times height in decimal units: 320 x 240 = 76800 gives
        // 76.8 kB, and 1920 x 1080 = 2073600 gives 2.1 MB. The current size starts with "* " and
        // the others with two spaces.
        assertEquals("  320 X 240 (76.8 kB)", text(picker, 0));
        assertEquals("* 1920 X 1080 (2.1 MB)", text(picker, 1));
        assertEquals(R.drawable.wl_circle, circle(picker, 0));
        assertEquals(R.drawable.wl_circle_selected, circle(picker, 1));
        rows(picker).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The tapped row comes back as a CR command with its width and height.
        assertEquals("CR-1920-1080", shadowOf(picker).getResultIntent().getStringExtra("result"));

        // An empty list text gives no rows rather than an error.
        picker = Robolectric.buildActivity(CameraResolutionActivity.class, new Intent().putExtra("list", "")).setup().get();
        assertEquals(0, rows(picker).getChildCount());
    }

    @Test
    public void theVideoProfilePickerMarksTheCurrentOneAndReturnsTheTappedOne() {
        Activity picker = Robolectric.buildActivity(VideoResolutionActivity.class,
                new Intent().putExtra("index", 0)).setup().get();
        // The index extra marks that profile as current. The rows follow 1080p, 720p, 480p, so row
        // 2 returns VP-480p.
        assertEquals("1080p", text(picker, 0));
        assertEquals(R.drawable.wl_circle_selected, circle(picker, 0));
        assertEquals(R.drawable.wl_circle, circle(picker, 2));
        rows(picker).getChildAt(2).performClick();
        assertEquals("VP-480p", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }
}
