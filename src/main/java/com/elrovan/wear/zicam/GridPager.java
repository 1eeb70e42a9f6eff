/*
 * Supplies a single-cell grid of pages whose only page is the camera fragment passed in at
 * construction. Because the row and column counts are both 1, only cell (0,0) is ever requested.
 * Any other column would return null.
 */
package com.elrovan.wear.zicam;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

public class GridPager extends FragmentGridPagerAdapter {

    public static final String TAG = "Zicam-mobile";

    private final Context mContext;

    private final CameraFragment mCameraFragment;

    static final int[] BG_IMAGES = new int[]{
    };

    public GridPager(Context context, FragmentManager fm, CameraFragment cameraFragment) {
        super(fm);

        mContext = context;

        mCameraFragment = cameraFragment;
    }


    @Override
    public Fragment getFragment(int row, int column) {

        if (column == 0) {
            return mCameraFragment;
        }

        return null;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int i) {
        return 1;
    }
}
