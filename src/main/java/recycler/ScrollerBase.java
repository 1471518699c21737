/*
 * Runs LinearSmoothScroller's own target step into a ScrollAction instead of straight into the
 * scroller's Action. The real Action is updated only when that step produced an update.
 */
package recycler;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** androidx LinearSmoothScroller whose target step (onTargetFound) fills a ScrollAction. */
public class ScrollerBase extends LinearSmoothScroller {
    /**
     * Read after the super constructor has run, so it refers to the interpolator the scroller
     * itself uses.
     */
    public final DecelerateInterpolator decelerateInterpolator = mDecelerateInterpolator;

    public ScrollerBase(Context context) {
        super(context);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        ScrollAction update = new ScrollAction();
        updateActionForTarget(targetView, update);
        // When nothing was produced, the incoming action is left as it was.
        if (update.changed) {
            action.update(update.dx, update.dy, update.duration, update.interpolator);
        }
    }

    /** LinearSmoothScroller's own target step, which does not read the state. */
    public void updateActionForTarget(View view, ScrollAction action) {
        // A fresh Action starts with an undefined duration, which later shows whether super
        // updated it.
        Action target = new Action(0, 0);
        super.onTargetFound(view, null, target);
        // Still undefined means super made no update, so action.changed stays false and the other
        // fields keep their defaults.
        if (target.getDuration() != Action.UNDEFINED_DURATION) {
            action.dx = target.getDx();
            action.dy = target.getDy();
            action.duration = target.getDuration();
            action.interpolator = target.getInterpolator();
            action.changed = true;
        }
    }
}
