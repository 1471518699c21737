/*
 * Pairs a carousel layout manager with a mode flag. Mode 1 yields axis 0 and any other mode yields
 * axis 1. A non-zero mode reports the layout width as the scroll offset, but only for horizontal
 * right-to-left layouts.
 */
package app.ixrebex.carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselAxisState {
    public int mode;
    public CarouselLayoutManager layoutManager;
    public final int axis;

    public final int getScrollOffset() {
        switch (mode) {
            case 0:
                return 0;
            default:
                return layoutManager.isHorizontal() && layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? layoutManager.getWidth() : 0;
        }
    }

    public CarouselAxisState(int axis) {
        this.axis = axis;
    }

    public CarouselAxisState(CarouselLayoutManager layoutManager, int mode) {
        this(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.layoutManager = layoutManager;
    }
}
