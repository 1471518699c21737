/*
 * Draws a filled rounded rectangle or oval with two stroked borders inset over it, both shaded by
 * a sweep gradient. onBoundsChange rebuilds the gradient from a color list chosen by the
 * normalized effect name. draw rotates that gradient by the elapsed fraction of a per-effect cycle
 * and shifts the dash patterns by the same fraction. While animated and visible, start schedules
 * run every 50 ms. Each run invalidates and reschedules itself until stop or hiding ends the
 * chain, and setVisible ties start and stop to visibility.
 */
package app.ixrebex.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class EffectBorderDrawable extends Drawable implements Animatable, Runnable {
    /**
     * Float copy of the last bounds, read by draw and emptied in step with the real bounds.
     */
    public final RectF bounds = new RectF();
    public final int color;
    public final float radius;
    public final float strokeWidth;
    public final boolean oval;
    public final boolean animated;
    public final String effect;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint glowPaint;
    public final Matrix matrix = new Matrix();
    /**
     * Null while the bounds are empty, and replaced on every bounds change.
     */
    public SweepGradient gradient;
    public boolean running;
    /**
     * Uptime in milliseconds at start, used as the zero point for animation progress.
     */
    public long startTime;
    /**
     * Kept so draw can scale the stroke alphas. The fill paint receives it directly in setAlpha.
     */
    public int alpha = 255;

    public EffectBorderDrawable(int fillColor, int color, float radius, float strokeWidth, String effect, boolean oval, boolean animated) {
        this.color = color;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.oval = oval;
        this.animated = animated;
        // Normalized once so the switch and the equals checks below compare against the normalized
        // names.
        this.effect = OverlayEffects.normalize(effect);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(fillColor);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The outer stroke is five times the given width and the glow is 1.8 times it. The glow
        // uses round caps so its dash ends are rounded.
        this.strokePaint.setStrokeWidth(strokeWidth * 5f);
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.glowPaint.setStyle(Paint.Style.STROKE);
        this.glowPaint.setStrokeWidth(strokeWidth * 1.8f);
        this.glowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void start() {
        // Does nothing when already running, not animated or hidden. The first frame comes 50 ms
        // after start.
        if (running || !animated || !isVisible()) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, startTime + 50L);
    }

    @Override
    public void stop() {
        running = false;
        // Removes any pending run so no further frames are requested.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        // With empty bounds the gradient is cleared, and draw returns early because its rect is
        // empty.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            gradient = null;
            return;
        }

        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        int[] colors;
        switch (effect) {
            case "aurora-pixels":
                // Each list ends with its first color so the sweep joins without a seam at 0/360
                // degrees.
                colors = new int[]{Color.rgb(50, 215, 255), Color.rgb(109, 124, 255), Color.rgb(183, 92, 255), Color.rgb(50, 215, 255)};
                break;
            case "fiber-tide":
                colors = new int[]{Color.rgb(31, 255, 190), Color.rgb(50, 215, 255), Color.rgb(255, 79, 154), Color.rgb(31, 255, 190)};
                break;
            case "prism-scan":
                colors = new int[]{Color.rgb(255, 216, 76), Color.rgb(255, 79, 154), Color.rgb(183, 92, 255), Color.rgb(50, 215, 255), Color.rgb(255, 216, 76)};
                break;
            default:
                colors = new int[]{Color.rgb(50, 215, 255), Color.rgb(109, 124, 255), Color.rgb(183, 92, 255), Color.rgb(255, 79, 154), Color.rgb(255, 216, 76), Color.rgb(50, 215, 255)};
                break;
        }
        // Null positions spread the colors evenly around the circle.
        gradient = new SweepGradient(cx, cy, colors, null);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = bounds;
        if (rect.isEmpty()) return;
        if (oval) canvas.drawOval(rect, fillPaint);
        else canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // Cycle length in ms per effect: 2800 for aurora-pixels, 3600 for fiber-tide, 2200 for
        // prism-scan, and 4200 for any other name.
        long cycle = effect.equals("aurora-pixels") ? 2800L : effect.equals("fiber-tide") ? 3600L : effect.equals("prism-scan") ? 2200L : 4200L;
        // Fraction of the current cycle. For example, 1400 ms into a 2800 ms cycle gives 0.5,
        // which rotates 180°. Without animation it stays at 0.12, which rotates 43.2°.
        float progress = animated && running
                ? (float) ((SystemClock.uptimeMillis() - startTime) % cycle) / cycle
                : 0.12f;
        if (gradient != null) {
            matrix.reset();
            matrix.setRotate(progress * 360f, rect.centerX(), rect.centerY());
            gradient.setLocalMatrix(matrix);
        }
        // Each border is inset by half its stroke width plus strokeWidth so the stroke stays
        // inside the bounds. With strokeWidth 2, the outer paint is 10 wide, giving an inset of 7,
        // and the glow is 3.6 wide, giving an inset of 3.8.
        float insetOuter = strokePaint.getStrokeWidth() / 2f + strokeWidth;
        float insetInner = glowPaint.getStrokeWidth() / 2f + strokeWidth;
        RectF outerRect = new RectF(rect);
        outerRect.inset(insetOuter, insetOuter);
        RectF innerRect = new RectF(rect);
        innerRect.inset(insetInner, insetInner);

        strokePaint.setShader(gradient);
        // The outer stroke uses 74/255 of the drawable alpha. For example, an alpha of 128 gives
        // 37.
        strokePaint.setAlpha(74 * alpha / 255);
        strokePaint.setPathEffect(dashEffect(progress, true));
        if (oval) canvas.drawOval(outerRect, strokePaint);
        else canvas.drawRoundRect(outerRect, radius, radius, strokePaint);

        glowPaint.setShader(gradient);
        glowPaint.setColor(color);
        // setAlpha follows setColor because setColor also replaces the paint's alpha.
        glowPaint.setAlpha(235 * alpha / 255);
        glowPaint.setPathEffect(dashEffect(progress, false));
        if (oval) canvas.drawOval(innerRect, glowPaint);
        else canvas.drawRoundRect(innerRect, radius, radius, glowPaint);
    }

    /**
     * Returns the dash pattern for the current progress, or null for a solid line when the effect
     * has no dashes. For aurora-pixels, dashes and gaps are both 2.2×width with phase
     * progress·20·width. With width 2 and progress 0.5 that is 4.4 on, 4.4 off, phase 20. For
     * fiber-tide, dashes are 9×width with gaps of 4×width on the outer border or 2.5×width on the
     * inner one.
     */
    public DashPathEffect dashEffect(float progress, boolean outer) {
        if (effect.equals("aurora-pixels")) {
            float dash = strokeWidth * 2.2f;
            return new DashPathEffect(new float[]{dash, dash}, progress * 20f * strokeWidth);
        }
        if (effect.equals("fiber-tide")) {
            float gap = outer ? strokeWidth * 4f : strokeWidth * 2.5f;
            return new DashPathEffect(new float[]{strokeWidth * 9f, gap}, progress * 28f * strokeWidth);
        }
        return null;
    }

    @Override
    public void setAlpha(int alpha) {
        // Clamped to 0–255. The stroke paints are rescaled from this value on each draw.
        this.alpha = RouteDialogs.coerceInt(alpha, 0, 255);
        fillPaint.setAlpha(this.alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        glowPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // Uses the integer getBounds so the outline matches the drawn shape and corner radius.
        if (oval) outline.setOval(getBounds());
        else outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public void run() {
        // The chain ends once stopped or hidden. Otherwise it requests a frame and reschedules 50
        // ms later, about 20 frames per second.
        if (!running || !isVisible()) return;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + 50L);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Hiding always stops the animation. Showing restarts it only when restart is true.
        if (!visible) stop();
        else if (restart) start();
        return changed;
    }
}
