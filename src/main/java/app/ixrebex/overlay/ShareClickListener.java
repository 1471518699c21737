/*
 * Click handler for a route sharing button. Once a share URL is stored in the shared reference, a
 * click opens it in a viewer. Before that, a click locks the controls and launches a coroutine
 * that receives the same references and views.
 */
package app.ixrebex.overlay;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.ixrebex.OverlayService;
import app.ixrebex.R;

public final class ShareClickListener implements View.OnClickListener {
    public final n1.n_2 shareUrlRef;
    public final OverlayService service;
    public final TextView statusText;
    public final Button shareButton;
    public final CheckBox optionCheckBox;
    public final A1.c_2 scope;
    public final n1.n_2 stateRef;
    public final TextView linkText;
    public final G1.c_2 route;

    public ShareClickListener(n1.n_2 shareUrlRef, OverlayService service, TextView statusText, Button shareButton, CheckBox optionCheckBox, A1.c_2 scope, n1.n_2 stateRef, TextView linkText, G1.c_2 route) {
        this.shareUrlRef = shareUrlRef;
        this.service = service;
        this.statusText = statusText;
        this.shareButton = shareButton;
        this.optionCheckBox = optionCheckBox;
        this.scope = scope;
        this.stateRef = stateRef;
        this.linkText = linkText;
        this.route = route;
    }

    @Override
    public final void onClick(View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.route, "$route");
        // A stored URL means sharing already happened, so the click opens the link instead of
        // sharing again.
        Object shareUrl = this.shareUrlRef.a;
        TextView textView = this.statusText;
        OverlayService overlayService = this.service;
        if (shareUrl != null) {
            try {
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android needs to start an activity
                // from a Service context.
                overlayService.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) this.shareUrlRef.a)).addFlags(268435456));
                return;
            } catch (RuntimeException e) {
                Log.e("RouteSharing", "Unable to open route sharing page", e);
                // Only a message is shown, and the URL stays stored, so a later click tries to
                // open it again.
                textView.setText(R.string.share_open_error);
                return;
            }
        }
        // The button and checkbox are disabled before launching, so a disabled button cannot start
        // a second share while one is running. The coroutine receives both views.
        this.shareButton.setEnabled(false);
        this.optionCheckBox.setEnabled(false);
        textView.setText(R.string.sharing_route);
        // The checkbox state is read at click time and passed into the coroutine by value, so
        // later changes do not affect this run.
        coroutines.CoroutineLauncher.launch(this.scope, null, new RouteShareCoroutine(this.stateRef, this.shareUrlRef, this.linkText, overlayService, textView, this.shareButton, this.optionCheckBox, this.route, this.optionCheckBox.isChecked(), null), 3);
    }
}
