/*
 * Caps the height of a showing dialog once its decor view has been laid out, keeping the width it
 * is given. The cap is the smaller of 440 dp and 65% of the screen height.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

public final class DecorRunnable implements Runnable {
    public final Context context;
    public final AlertDialog dialog;
    public final int width;
    public final float density;

    public DecorRunnable(Context context, AlertDialog dialog, int width, float density) {
        this.context = context;
        this.dialog = dialog;
        this.width = width;
        this.density = density;
    }

    @Override
    public final void run() {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "$context");
        AlertDialog alertDialog = this.dialog;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alertDialog, "$dialog");
        // Example: with density 2.0, 440 dp becomes 880 px.
        int scaledLimit = (int) (440 * this.density);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: with heightPixels 1000 the second bound is 650, so min(880, 650) gives a cap of
        // 650 px.
        int min = Math.min(scaledLimit, (int) (displayMetrics.heightPixels * 0.65));
        // Shrink the dialog only when its decor view grew past the limit
        if (alertDialog.isShowing()) {
            Window window = alertDialog.getWindow();
            View decorView = window != null ? window.getDecorView() : null;
            // A missing window or decor view counts as height 0, so the dialog is never resized in
            // that case.
            int height = decorView != null ? decorView.getHeight() : 0;
            if (height > min) {
                int layoutWidth = this.width;
                Window window2 = alertDialog.getWindow();
                if (window2 != null) {
                    // Only the height is capped, and the width is reapplied from the stored value.
                    window2.setLayout(layoutWidth, min);
                }
            }
        }
    }
}
