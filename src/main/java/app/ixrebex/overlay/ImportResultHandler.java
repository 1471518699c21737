/*
 * Handles the result of a route import. On success it shows a long toast with the number of
 * imported points and the preset's speed in km/h, then finishes the activity. Otherwise it shows a
 * localized error built from the result, with a fixed string resource as the fallback. It returns
 * Unit either way.
 */
package app.ixrebex.overlay;

import android.widget.Toast;

import app.ixrebex.OverlayCoordinatePasteActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ImportResultHandler extends Lambda implements Function1 {
  public final OverlayCoordinatePasteActivity activity;
  public final List points;
  public final CoordinateRouteSpeedPreset speedPreset;

  public ImportResultHandler(OverlayCoordinatePasteActivity activity, List points, CoordinateRouteSpeedPreset speedPreset) {
    super(1);
    this.activity = activity;
    this.points = points;
    this.speedPreset = speedPreset;
  }

  @Override
  public final Object invoke(Object obj) {
    G1.c_2 result = (G1.c_2) obj;
    // A null result throws here, before the success flag is read.
    Intrinsics.checkNotNullParameter(result, "result");
    boolean success = result.m("success", false);
    if (success) {
      Toast.makeText(activity, activity.getString(2131820629, Integer.valueOf(this.points.size()), Integer.valueOf(this.speedPreset.kilometersPerHour)), 1).show();
      // Only a successful import closes the activity; on failure it stays open with the error
      // dialog.
      activity.finish();
    } else {
      String string = activity.getString(2131820627);
      Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
      OverlayCoordinatePasteActivity.showError(activity, RouteDialogs.localizeError(activity, result, string));
    }
    return Unit.INSTANCE;
  }
}
