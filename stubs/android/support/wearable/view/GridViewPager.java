package android.support.wearable.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the wearable support library's GridViewPager (stubs/, not the real library): it
 * shows its adapter's first page, the fragment at row 0, column 0. It has no paging.
 */
public class GridViewPager extends FrameLayout {

    public GridViewPager(Context context) {
        super(context);
        setId(generateViewId());
    }

    /**
     * The library accepts any GridPagerAdapter here.
     */
    public void setAdapter(FragmentGridPagerAdapter adapter) {
        adapter.mFragmentManager.beginTransaction().replace(getId(), adapter.getFragment(0, 0)).commit();
    }
}
