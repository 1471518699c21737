/*
 * Static helpers that start and stop the overlay service through Intents with custom actions and
 * record an enabled flag in private shared preferences. They also send result data only to an
 * overlay that is already running. They size overlay panels in pixels from dp base widths, the
 * font scale (bounded between 1.0 and 1.5) and the screen width.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.ixrebex.OverlayService;
import app.ixrebex.R;

public final class OverlayUtilsKt {
    public static void stopOverlay(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        // The disabled flag is saved before the stop Intent is sent, so it is saved even when
        // startService throws.
        persistEnabledState(context, false);
        Intent intent = new Intent(context, OverlayService.class);
        intent.setAction("app.ixrebex.overlay.STOP");
        try {
            // A failed stop is only logged, and the caller is not told.
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.e("IxrebexOverlay", "Unable to stop overlay service", e);
        }
    }

    public static boolean startOverlay(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        // Without the draw-over-apps permission the call returns false, and the service and the
        // saved flag are left unchanged.
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        Intent intent = new Intent(context, OverlayService.class);
        intent.setAction("app.ixrebex.overlay.START");
        try {
            // From API 26 the start goes through ContextCompat.startForegroundService, and earlier versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            // The enabled flag is written only after the start call returned without throwing.
            persistEnabledState(context, true);
            return true;
        } catch (RuntimeException e) {
            Log.e("IxrebexOverlay", "Unable to start overlay service", e);
            return false;
        }
    }

    public static boolean isOverlayRunning() {
        return OverlayService.running;
    }

    /**
     * Width in pixels: compact gives 140 dp. Extended with a key that passes the v1.q_2.d0 check
     * against "cities:" gives 184 dp. Any other extended case gives 220 dp, and non-extended gives
     * 180 dp. Each is multiplied by the font scale and by the density, then capped at the screen
     * width minus 24 dp, and never below 1.
     */
    public static int measureWidth(View view, boolean extended, boolean compact, String resultKey) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "root");
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        float fontScale = RouteDialogs.coerceFloat(view.getResources().getConfiguration().fontScale, 1.0f, 1.5f);
        // Example: not compact, not extended, font scale 1.2 gives 216 dp. At density 2 that is
        // 432 px, and with widthPixels 1080 the cap is 1032, so the result is 432.
        float baseWidth = (compact ? 140 : (!extended || resultKey == null || !v1.q_2.d0(resultKey, "cities:", false)) ? extended ? 220 : 180 : 184) * fontScale;
        float density = displayMetrics.density;
        int maxWidth = (int) (((float) displayMetrics.widthPixels) - (24 * density));
        if (maxWidth < 1) {
            maxWidth = 1;
        }
        return Math.min((int) (baseWidth * density), maxWidth);
    }

    /**
     * Default-argument bridge: bit 8 of the mask clears resultKey, and compact is always false.
     * The getClass call throws if the receiver is null.
     */
    public static int measureWidth$default(OverlayUtilsKt overlayUtilsKt, View view, boolean extended, String resultKey, int mask) {
        if ((mask & 8) != 0) {
            resultKey = null;
        }
        overlayUtilsKt.getClass();
        return measureWidth(view, extended, false, resultKey);
    }

    /**
     * Sends icon, label and an optional detail to the running overlay. A detail is left out when
     * it is null or when v1.q_2.X returns true for it. When the overlay is not running, nothing is
     * sent.
     */
    public static void showResult(Context context, String icon, String label, String detail) {
        Intent intent = new Intent(context, OverlayService.class);
        intent.setAction("app.ixrebex.overlay.SHOW_RESULT");
        intent.putExtra("icon", icon);
        intent.putExtra("label", label);
        if (detail != null) {
            if (v1.q_2.X(detail)) {
                detail = null;
            }
            if (detail != null) {
                intent.putExtra("detail", detail);
            }
        }
        notifyRunning(context, intent);
    }

    /**
     * Sets the layout width of a known overlay panel from its view id and sets the height to wrap
     * content. Any other id returns without touching the params.
     */
    public static void applyLayout(View view, WindowManager.LayoutParams layoutParams, boolean compact) {
        int baseWidth;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "root");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layoutParams, "params");
        int id = view.getId();
        if (id == R.id.collapsed_bubble) {
            baseWidth = compact ? 124 : 132;
        } else if (id == R.id.expanded_panel) {
            if (compact) {
                baseWidth = 136;
            } else {
                View detailView = view.findViewById(R.id.detail_text);
                // 0 is View.VISIBLE, so a hidden or gone detail text gives 144 dp and a visible
                // one gives 196 dp.
                baseWidth = detailView.getVisibility() != 0 ? 144 : 196;
            }
        } else if (id == R.id.result_panel) {
            baseWidth = compact ? 156 : 208;
        } else if (id == R.id.loading_panel) {
            baseWidth = 100;
        } else if (id == R.id.first_route_tip) {
            baseWidth = compact ? 120 : 128;
        } else if (id == R.id.error_panel) {
            baseWidth = compact ? 140 : 156;
        } else if (id != R.id.auto_refresh_mode_tip) {
            return;
        } else {
            baseWidth = 108;
        }
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        float fontScale = RouteDialogs.coerceFloat(view.getResources().getConfiguration().fontScale, 1.0f, 1.5f);
        int width;
        if (view.getId() == R.id.loading_panel) {
            // The loading panel is sized from its measured text and fixed-width parts
            TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
            View textRow = view.findViewById(2131362208);
            int iconsWidth = view.findViewById(R.id.loading_spinner).getLayoutParams().width + view.findViewById(R.id.loading_spinner_holder).getLayoutParams().width;
            int shadowWidth = view.findViewById(R.id.loading_shadow).getLayoutParams().width;
            // The text width is rounded up and the spinner and holder widths are added. The row
            // paddings are then added, and the wider of this row and the shadow, plus the panel
            // paddings, gives the width. The font scale is not applied on this path.
            int rowWidth = (int) (float) Math.ceil(loadingText.getPaint().measureText(loadingText.getText().toString())) + iconsWidth;
            rowWidth = textRow.getPaddingLeft() + rowWidth + textRow.getPaddingRight();
            width = view.getPaddingLeft() + Math.max(shadowWidth, rowWidth) + view.getPaddingRight();
        } else {
            // Panels wider than font scale 1.1 get an extra 40 dp. Example: base 156 at scale 1.2
            // gives 187.2 + 40 = 227.2 dp, and at density 3 that is 681 px.
            width = (int) (((((float) baseWidth) * fontScale) + ((float) (fontScale > 1.1f ? 40 : 0))) * displayMetrics.density);
        }

        // The cap here leaves an 8 dp margin, narrower than the 24 dp in measureWidth.
        int maxWidth = (int) (((float) displayMetrics.widthPixels) - (8 * displayMetrics.density));
        if (maxWidth < 1) {
            maxWidth = 1;
        }
        layoutParams.width = Math.min(width, maxWidth);
        // -2 is WRAP_CONTENT. The minimum sizes are then cleared so they cannot force the view
        // past the computed width.
        layoutParams.height = -2;
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
    }

    /**
     * The Intent is delivered only when the service reports it is running and the overlay
     * permission is granted. Any Throwable from startService is logged and swallowed.
     */
    public static void notifyRunning(Context context, Intent intent) {
        if (isOverlayRunning() && Settings.canDrawOverlays(context)) {
            try {
                context.startService(intent);
            } catch (Throwable e) {
                Log.e("IxrebexOverlay", "Unable to notify running overlay", e);
            }
        }
    }

    public static void persistEnabledState(Context context, boolean enabled) {
        // commit writes synchronously. A false result is only logged, and the in-memory flag may
        // then differ from storage.
        if (!context.getApplicationContext().getSharedPreferences("ixrebex_overlay_state", 0).edit().putBoolean("enabled", enabled).commit()) {
            Log.e("IxrebexOverlay", "Unable to persist overlay enabled state");
        }
    }
}
