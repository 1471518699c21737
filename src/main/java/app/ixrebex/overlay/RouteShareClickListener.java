/*
 * One click listener type serves two actions chosen by kind: 0 hands a file path and name to
 * OverlayService.shareFile, while 1 copies route text to the clipboard and closes a dialog. The
 * payload and extra fields hold different types per kind and are cast back in onClick, so each
 * constructor must stay matched to its branch.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.ixrebex.OverlayService;
import app.ixrebex.R;

import java.io.Serializable;

public final class RouteShareClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 takes the clipboard branch.
     */
    public final int kind;
    public final Serializable payload;
    public final Object extra;
    public final OverlayService service;

    public RouteShareClickListener(OverlayService service, n1.n_2 payload, AlertDialog dialog) {
        this.kind = 1;
        this.service = service;
        this.payload = payload;
        this.extra = dialog;
    }

    public RouteShareClickListener(OverlayService service, String filePath, String fileName) {
        this.kind = 0;
        this.payload = filePath;
        this.extra = fileName;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                OverlayService.shareFile((String)this.payload, (String)this.extra, this.service, view);
                break;
            default:
                AlertDialog dialog = (AlertDialog)this.extra;
                n1.n_2 text = (n1.n_2)this.payload;
                try {
                    // A missing or wrong clipboard service is turned into an exception, so it gets
                    // the same log entry and failure toast.
                    Object systemService = service.getSystemService("clipboard");
                    ClipboardManager manager = systemService instanceof ClipboardManager
                            ? (ClipboardManager)systemService
                            : null;
                    if (manager == null) {
                        throw new IllegalStateException("Clipboard service unavailable");
                    }
                    manager.setPrimaryClip(ClipData.newPlainText("IxreBex route", (CharSequence)text.a));
                    Toast.makeText(service, R.string.route_action_done, Toast.LENGTH_SHORT).show();
                    // The dialog closes only after the clip is set and the success toast is shown,
                    // and it stays open on failure.
                    dialog.dismiss();
                } catch (RuntimeException error) {
                    Log.e("RouteSharing", "Route clipboard write failed", error);
                    Toast.makeText(service, R.string.route_action_failed, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
