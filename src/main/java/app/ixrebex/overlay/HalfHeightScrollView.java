/*
 * ScrollView whose measured height never exceeds 52% of the screen height. For example, a 2000 px
 * tall screen gives a 1040 px cap; shorter content shrinks to fit and longer content scrolls.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class HalfHeightScrollView extends ScrollView {
    @Override // android.widget.ScrollView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST, and the parent's own height spec is discarded.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (getResources().getDisplayMetrics().heightPixels * 0.52d), Integer.MIN_VALUE));
    }

    public HalfHeightScrollView(Context context) {
        super(context);
    }
}
