/*
 * Draws guide lines over a carousel RecyclerView, one for each keyline in guides, with a width
 * taken from a dimension resource. Each guide builds fresh CarouselAxisState objects from the
 * parent's layout manager and uses their mode to choose padded end points. A horizontal carousel
 * gets a vertical line at x = 0 spanning the padded height. A vertical carousel gets a horizontal
 * line at y = 0 spanning the padded width.
 */
package app.ixrebex.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import app.ixrebex.R;

import com.google.android.material.carousel.CarouselLayoutManager;

import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CarouselGuideDecoration extends ItemDecoration {
    /**
     * The constructor's stroke width of 5 and magenta color last only until onDraw, which replaces
     * both before drawing.
     */
    public final Paint guidePaint = new Paint();
    public final List<Keyline> guides = Collections.unmodifiableList(new ArrayList<>());

    public CarouselGuideDecoration() {
        this.guidePaint.setStrokeWidth(5.0f);
        this.guidePaint.setColor(Color.MAGENTA);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent) {
        // The width is read again on every draw, so it always matches the current resources.
        this.guidePaint.setStrokeWidth(parent.getResources().getDimension(R.dimen.mtrl_carousel_guideline_width));
        for (Keyline guide : this.guides) {
            guide.getClass();
            // magenta blended toward blue at fraction 0
            float inverse = 1.0f - 0.0f;
            // With fraction 0, each channel is the magenta value times 1 plus the blue value times
            // 0. That gives alpha 255, red 255, green 0 and blue 255, which is opaque magenta
            // again.
            float startAlpha = Color.alpha(Color.MAGENTA) * inverse;
            float alpha = Color.alpha(Color.BLUE) * 0.0f + startAlpha;
            float startRed = Color.red(Color.MAGENTA) * inverse;
            float red = Color.red(Color.BLUE) * 0.0f + startRed;
            float startGreen = Color.green(Color.MAGENTA) * inverse;
            float green = Color.green(Color.BLUE) * 0.0f + startGreen;
            float startBlue = Color.blue(Color.MAGENTA) * inverse;
            this.guidePaint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) (Color.blue(Color.BLUE) * 0.0f + startBlue)));
            if (((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal()) {
                // This branch only runs for a horizontal manager, so the state's mode is 1 here,
                // the default arm runs and the line starts at the top padding.
                CarouselAxisState topState = new CarouselAxisState((CarouselLayoutManager) parent.getLayoutManager(), ((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal() ? 1 : 0);
                int top;
                switch (topState.mode) {
                    case 0:
                        top = 0;
                        break;
                    default:
                        top = topState.layoutManager.getPaddingTop();
                        break;
                }
                // The mode is 1 again, so the line ends at the height minus the bottom padding; a
                // height of 400 and a padding of 16 end it at y = 384.
                CarouselAxisState bottomState = new CarouselAxisState((CarouselLayoutManager) parent.getLayoutManager(), ((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal() ? 1 : 0);
                int bottom;
                switch (bottomState.mode) {
                    case 0:
                        bottom = bottomState.layoutManager.getHeight();
                        break;
                    default: {
                        LayoutManager manager = bottomState.layoutManager;
                        bottom = manager.getHeight() - manager.getPaddingBottom();
                        break;
                    }
                }
                canvas.drawLine(0.0f, top, 0.0f, bottom, this.guidePaint);
            } else {
                // Here the manager is vertical, so the mode is 0 and the line starts at the left
                // padding.
                CarouselAxisState leftState = new CarouselAxisState((CarouselLayoutManager) parent.getLayoutManager(), ((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal() ? 1 : 0);
                int left;
                switch (leftState.mode) {
                    case 0:
                        left = leftState.layoutManager.getPaddingLeft();
                        break;
                    default:
                        left = 0;
                        break;
                }
                // Mode 0 selects the width minus the right padding, which keeps both ends inside
                // the padded area.
                CarouselAxisState rightState = new CarouselAxisState((CarouselLayoutManager) parent.getLayoutManager(), ((CarouselLayoutManager) parent.getLayoutManager()).isHorizontal() ? 1 : 0);
                int right;
                switch (rightState.mode) {
                    case 0: {
                        LayoutManager manager = rightState.layoutManager;
                        right = manager.getWidth() - manager.getPaddingRight();
                        break;
                    }
                    default:
                        right = rightState.layoutManager.getWidth();
                        break;
                }
                canvas.drawLine(left, 0.0f, right, 0.0f, this.guidePaint);
            }
        }
    }
}
