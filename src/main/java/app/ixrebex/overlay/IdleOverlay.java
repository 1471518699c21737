/*
 * Holds the window views of the idle-mode overlay for OverlayService and tears them down. The
 * handler is bound to the main looper and carries hideRunnable, so hide first cancels any pending
 * scheduled hide and then removes the layout.
 */
package app.ixrebex.overlay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ixrebex.OverlayService;
import ui.HideRunnable;

public final class IdleOverlay {
    public final OverlayService service;
    public final WindowManager windowManager;

    public IdleOverlay(OverlayService context, WindowManager wm) {
        service = context;
        windowManager = wm;
        handler = new Handler(Looper.getMainLooper());
        message = "";
        // HideRunnable receives this overlay and the code 14.
        hideRunnable = new HideRunnable(this, 14);
    }

    public final Handler handler;
    public String message;
    public LinearLayout idleLayout;
    public OverlayView holder;
    public final HideRunnable hideRunnable;
    public TextView label;
    /**
     * Can be called when nothing is shown: a null layout skips removal, and a RuntimeException
     * from removeView is only logged. The view fields are cleared in either case, so a later show
     * starts from null.
     */
    public final void hide(){
        handler.removeCallbacks(hideRunnable);
        LinearLayout idle = idleLayout;
        if (idle != null) {
            try {
                windowManager.removeView(idle);
            } catch (RuntimeException e) {
                Log.e("IdleMode", "Unable to remove idle overlay", e);
            }
        }
        idleLayout = null;
        holder = null;
        label = null;
    }
}
