/*
 * Applies a theme chosen from a popup menu. The item id is used both as the theme index for host
 * and as the index into labels, so it must be a valid labels index. It then recolors the
 * container, the text views and the label's compound drawables through J0_2. It hides the panel
 * label for item 3 and finally redraws the host.
 */
package app.ixrebex.overlay;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.esri.core.geometry.J0_2;

import java.util.List;

public final class ThemeMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final TextView label;
    public final String[] labels;
    public final LinearLayout container;
    public final IdleOverlay panel;
    public final TextView hint;
    public final TextView status;
    public final OverlayView host;

    public ThemeMenuListener(LinearLayout container, TextView label, TextView hint, TextView status, OverlayView host, IdleOverlay panel, String[] labels) {
        this.host = host;
        this.label = label;
        this.labels = labels;
        this.container = container;
        this.panel = panel;
        this.hint = hint;
        this.status = status;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        host.setTheme(item.getItemId());
        label.setText(labels[item.getItemId()]);
        int itemId = item.getItemId();
        container.setBackgroundColor(J0_2.a(itemId));
        TextView[] views = {label, panel.label, hint};
        // panel.label may be null and is skipped. status is set separately without a null check.
        for (TextView textView : (List<TextView>) kotlin.collections.CollectionsKt.listOf(views)) {
            if (textView != null)
                textView.setTextColor(J0_2.j(itemId));
        }
        status.setTextColor(J0_2.j(itemId));
        Drawable[] compoundDrawables = label.getCompoundDrawables();
        // filterNotNull skips the empty compound-drawable slots (left, top, right, bottom) before
        // tinting.
        for (Drawable drawable : (List<Drawable>) kotlin.collections.ArraysKt.filterNotNull(compoundDrawables)) drawable.setTint(J0_2.j(itemId));
        View view = panel.label;
        if (view != null) {
            // Item 3 hides the panel label with GONE (8). Every other item shows it with VISIBLE
            // (0).
            view.setVisibility(itemId != 3 ? 0 : 8);
        }
        // Forces host to redraw with the new theme.
        host.invalidate();
        return true;
    }
}
