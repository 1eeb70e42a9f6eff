package com.elrovan.wear.zicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a fixed set of video sizes and returns the tapped one as the activity result.
 */
public class VideoResolutionActivity extends Activity implements WearableListView.ClickListener{

    public static final String TAG = "CameraResolution";
    private WearableListView mWearableListView;

    private ResolutionListViewAdapter adaptater;

    private ArrayList<String> videoProfileList = new ArrayList<String>();

    /**
     * Position of the currently selected size. It defaults to 1, which is "720p" in the list
     * below.
     */
    int mIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_resolution);

        // Used both to mark the selected row and as the list's initial offset.
        mIndex = getIntent().getIntExtra("index",1);

        // Order matters: "index" and mIndex refer to positions in this list.
        videoProfileList.add("1080p");
        videoProfileList.add("720p");
        videoProfileList.add("480p");

        // Reads mWearableListView only when it fires, so the field needs to be set before the
        // first notification, not before this point.
        RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Set initial position
                mWearableListView.setInitialOffset(mIndex);
            }
        };

        mWearableListView = (WearableListView) findViewById(R.id.list);
        adaptater  = new ResolutionListViewAdapter(this, videoProfileList);

        adaptater.registerAdapterDataObserver(mDataObserver);

        mWearableListView.setAdapter(adaptater);
        // Fires the observer registered above, so the initial offset is applied after the adapter
        // is attached.
        adaptater.notifyDataSetChanged();

        // Attaches click listeners to the list
        mWearableListView.setClickListener(this);

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        String settings = videoProfileList.get(viewHolder.getPosition());
        Intent returnIntent = new Intent();
        // Result looks like "VP-720p".
        returnIntent.putExtra("result", "VP-"+settings);
        setResult(RESULT_OK,returnIntent);
        finish();


    }

    @Override
    public void onTopEmptyRegionClick() {


    }


    private final class ResolutionListViewAdapter extends WearableListView.Adapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        List<String> sizes;

        private ResolutionListViewAdapter(
                Context context, List<String> cameraResolutionItems) {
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

            String settings = sizes.get(position);

            // replace text contents
            view.setText(settings);

            // An index outside 0–2 leaves every row unmarked.
            if( position == mIndex) {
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
            return sizes.size();
        }
    }
}
