/*
 * Lets the user pick a camera picture size from a list passed in as JSON, and returns the choice
 * to the activity that started it. onCreate parses the "list" extra into cameraSizeList before it
 * builds the adapter. The adapter holds that same list and draws each entry as text plus a circle
 * image. The entry flagged as current gets a filled circle and a "* " prefix. Tapping an entry
 * looks it up by position in the same list, sets the result and finishes.
 */
package com.elrovan.wear.zicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CameraResolutionActivity extends Activity implements WearableListView.ClickListener{

    public static final String TAG = "CameraResolution";
    private WearableListView mWearableListView;

    private ResolutionListViewAdapter adaptater;

    private ArrayList<SizeSettings> cameraSizeList = new ArrayList<SizeSettings>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_resolution);

        String list = getIntent().getStringExtra("list");


        try {
            Object json = new JSONTokener(list).nextValue();
            // The top-level value must be a JSON object holding a "pictureSizes" array; anything
            // else throws and is caught below.
            JSONArray array = ((JSONObject)json).getJSONArray("pictureSizes");

            cameraSizeList.clear();
            for(int i=0;i<array.length();i++) {
                JSONObject object = array.getJSONObject(i);
                // Each entry needs int "w", int "h" and boolean "c". A missing or mistyped key
                // throws and ends the loop, but entries added before it stay in the list.
                cameraSizeList.add(new SizeSettings(object.getInt("w"),object.getInt("h"),object.getBoolean("c")));
            }
        }catch (Exception ex) {
            // On a parse failure the activity still opens, showing only the entries parsed so far,
            // or none at all.
            ex.printStackTrace();
        }


        mWearableListView = (WearableListView) findViewById(R.id.list);

        // The adapter keeps a reference to cameraSizeList, not a copy, so list positions and
        // adapter positions match.
        adaptater  = new ResolutionListViewAdapter(this, cameraSizeList);
        mWearableListView.setAdapter(adaptater);

        // Attaches click listeners to the list
        mWearableListView.setClickListener(this);

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The holder's position indexes cameraSizeList directly, because the adapter binds items
        // in list order.
        SizeSettings settings = cameraSizeList.get(viewHolder.getPosition());
        Intent returnIntent = new Intent();
        // For example, a 4000 x 3000 entry returns "CR-4000-3000".
        returnIntent.putExtra("result", "CR-"+String.valueOf(settings.width)+"-"+String.valueOf(settings.height));
        setResult(RESULT_OK,returnIntent);
        finish();


    }

    @Override
    public void onTopEmptyRegionClick() {


    }


    /**
     * One parsed picture size. current comes from the JSON "c" flag and marks the size that is
     * currently active.
     */
    private class SizeSettings {

        public SizeSettings(int w, int h, Boolean current) {
            this.width = w;
            this.height = h;
            this.current = current;
        }

        public int width;
        public int height;

        Boolean current;
    }

    /**
     * The current size is marked with "* " and the others get two spaces. The bracket shows width*height
     * through humanReadableByteCount, e.g. 4000 x 3000 gives "12.0 MB".
     */
    public String getStringSize(SizeSettings settings) {
        String value = "";
        value += settings.current?"* ":"  ";
        value += String.valueOf(settings.width)+" X "+String.valueOf(settings.height);
        value += " ("+humanReadableByteCount(settings.width*settings.height, true)+")";
        return value;
    }

    /**
     * Formats a count with a unit prefix, stepping by 1000 when si is true and by 1024 when it is
     * false. Counts below the step are printed as plain bytes, so 999 with si gives "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Floor of the log in base unit. Because bytes >= unit here, exp is at least 1, and exp-1
        // indexes the prefix string. For 1536 with si false, exp is 1, giving "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private final class ResolutionListViewAdapter extends WearableListView.Adapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        List<SizeSettings> sizes;

        private ResolutionListViewAdapter(
                Context context, List<CameraResolutionActivity.SizeSettings> cameraResolutionItems) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            sizes = cameraResolutionItems;
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // Inflate our custom layout list item
            return new WearableListView.ViewHolder(
                    mInflater.inflate(R.layout.resolution_list_item, null));

        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {

            // retrieve the text view
            TextView view = (TextView) holder.itemView.findViewById(R.id.time_text);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.circle);

            SizeSettings settings = sizes.get(position);

            // replace text contents
            view.setText(getStringSize(settings));

            // The filled circle marks the current size, and every other size gets the plain
            // circle.
            if( settings.current) {
                imageView.setImageResource(R.drawable.wl_circle_selected);
            }else {
                imageView.setImageResource(R.drawable.wl_circle);
            }

            // Store the item position in the itemView's tag for later retrieval
            holder.itemView.setTag(position);
        }



        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            // An empty list, for example after a failed parse, shows no rows.
            return sizes.size();
        }
    }
}
