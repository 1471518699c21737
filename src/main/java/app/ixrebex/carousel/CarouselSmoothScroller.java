/*
 * Smooth scroller whose behavior is chosen by mode. Mode 0 treats source as a
 * CarouselLayoutManager and reports zero distances and no scroll vector. Mode 1 treats source as
 * an ItemSnapper and scrolls the exact snap distance quickly, with deceleration. Wherever a mode
 * has no case of its own, the ScrollerBase behavior applies.
 */
package app.ixrebex.carousel;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import recycler.ItemSnapper;
import recycler.ScrollAction;
import recycler.ScrollerBase;

public final class CarouselSmoothScroller extends ScrollerBase {
    public final int mode;
    public final Object source;

    public CarouselSmoothScroller(Object source, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.source = source;
    }

    @Override
    public int calculateDxToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.source).getClass();
                return 0;
            default:
                return super.calculateDxToMakeVisible(view, snapPreference);
        }
    }

    @Override
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.source).getClass();
                return 0;
            default:
                return super.calculateDyToMakeVisible(view, snapPreference);
        }
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (this.mode) {
            case 1:
                // The milliseconds per pixel shrink as density rises: 0.625 at 160 dpi, and about
                // 0.208 at 480 dpi.
                return 100.0f / displayMetrics.densityDpi;
            default:
                return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override
    public int calculateTimeForScrolling(int dx) {
        switch (this.mode) {
            case 1:
                // This caps the linear scroll time at 100 ms, however long the distance is.
                return Math.min(100, super.calculateTimeForScrolling(dx));
            default:
                return super.calculateTimeForScrolling(dx);
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        switch (this.mode) {
            case 0:
                ((CarouselLayoutManager) this.source).getClass();
                return null;
            default:
                return super.computeScrollVectorForPosition(targetPosition);
        }
    }

    @Override
    public void updateActionForTarget(View view, ScrollAction action) {
        switch (this.mode) {
            case 0:
            default:
                super.updateActionForTarget(view, action);
                return;
            case 1:
                ItemSnapper snapper = (ItemSnapper) this.source;
                // The snapper supplies the remaining distance needed to bring the view to its snap
                // position, with x at index 0 and y at index 1.
                int[] distances = snapper.calculateDistanceToFinalSnap(snapper.recyclerView.getLayoutManager(), view);
                int dx = distances[0];
                int dy = distances[1];
                // deceleration time derived from the linear scroll time
                int time = (int) Math.ceil(calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356d);
                // A time of zero or less leaves the action with its previous values.
                if (time > 0) {
                    action.dx = dx;
                    action.dy = dy;
                    action.duration = time;
                    action.interpolator = this.decelerateInterpolator;
                    action.changed = true;
                    return;
                }
                return;
        }
    }
}
