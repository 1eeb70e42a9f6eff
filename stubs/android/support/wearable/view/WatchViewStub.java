package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in for the wearable support library's WatchViewStub (stubs/, not the real library): it
 * inflates the layout that its android:layout attribute names into itself, and tells the
 * listener once that is done.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library picks app:rectLayout or app:roundLayout by screen shape; this stub reads
        // only android:layout.
        int layout = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout", 0);
        LayoutInflater.from(context).inflate(layout, this);
    }

    /** The layout is inflated with the stub itself, so the listener hears of it at once. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }
}
