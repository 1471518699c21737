package app.ixrebex.overlay;

import android.view.View;
import android.view.WindowInsets;

// Pads the view by the system window insets plus a fixed extra amount on each side.
public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int inset;

    public PaddingInsetsListener(int inset) {
        this.inset = inset;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(insets, "insets");
        // Replaces any existing padding: an inset of 8 with a top system inset of 24 gives top
        // padding 32.
        view.setPadding(insets.getSystemWindowInsetLeft() + inset, insets.getSystemWindowInsetTop() + inset, insets.getSystemWindowInsetRight() + inset, insets.getSystemWindowInsetBottom() + inset);
        // Returned unconsumed so child views still receive them.
        return insets;
    }
}
