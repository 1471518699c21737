package app.ixrebex.carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * mode picks the padding and offset rules; axis is derived from mode and set once.
 */
public final class CarouselAxisState {
    public int mode;
    public CarouselLayoutManager layoutManager;
    public final int axis;

    /**
     * Mode 0 is always 0. Other modes start at the full width under RTL and at 0 otherwise.
     */
    public final int getScrollOffset() {
        switch (mode) {
            case 0:
                return 0;
            default:
                CarouselLayoutManager layoutManager = this.layoutManager;
                return layoutManager.isHorizontal() && layoutManager.getLayoutDirection() == 1 ? layoutManager.getWidth() : 0;
        }
    }

    public CarouselAxisState(int i) {
        this.axis = i;
    }

    public CarouselAxisState(CarouselLayoutManager carouselLayoutManager, int i) {
        // axis is the inverse of mode: mode 1 gives axis 0, any other mode gives axis 1.
        this(i == 1 ? 0 : 1);
        this.mode = i;
        this.layoutManager = carouselLayoutManager;
    }
}
