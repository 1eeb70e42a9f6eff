package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Stand-in for the wearable support library's FragmentGridPagerAdapter (stubs/, not the real
 * library): a grid of fragments that a GridViewPager shows.
 */
public abstract class FragmentGridPagerAdapter {

    /**
     * The library's class extends GridPagerAdapter; this stub extends nothing.
     */
    final FragmentManager mFragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);
}
