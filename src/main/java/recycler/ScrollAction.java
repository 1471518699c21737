package recycler;

import android.view.animation.Interpolator;

/** RecyclerView.SmoothScroller.Action's update, as fields: changed says whether one was made. */
public final class ScrollAction {
    public int dx;
    public int dy;
    public int duration;
    public Interpolator interpolator;
    public boolean changed;
}
