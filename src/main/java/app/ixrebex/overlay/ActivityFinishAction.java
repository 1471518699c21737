/*
 * Zero-argument callback tied to one paste activity, with its behaviour chosen by kind. Kinds 0
 * and 1 simply close the activity. Any other kind first shows a short toast with the invalid-route
 * message and then closes it. Every branch returns Unit.INSTANCE.
 */
package app.ixrebex.overlay;

import android.widget.Toast;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityFinishAction extends Lambda implements m1.a_2 {
    public final int kind;
    public final OverlayCoordinatePasteActivity activity;

    public ActivityFinishAction(OverlayCoordinatePasteActivity activity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return Unit.INSTANCE;
            case 1:
                this.activity.finish();
                return Unit.INSTANCE;
            // Every kind except 0 and 1 ends up here, not only 2.
            default:
                OverlayCoordinatePasteActivity overlayCoordinatePasteActivity = this.activity;
                // Duration 0 is Toast.LENGTH_SHORT, and the toast is shown before finish so it
                // still has the activity's context.
                Toast.makeText(overlayCoordinatePasteActivity, overlayCoordinatePasteActivity.getString(R.string.coordinate_route_invalid_flightwise_pass), 0).show();
                overlayCoordinatePasteActivity.finish();
                return Unit.INSTANCE;
        }
    }
}
