/*
 * Listens for spinner selections and recomputes a coordinate estimate on each change. It hands
 * both spinners, the result view and a fixed scale to
 * OverlayCoordinatePasteActivity.updateEstimate. The parent, view and position arguments are
 * ignored, so one instance gives the same result whichever spinner fired.
 */
package app.ixrebex.overlay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ixrebex.OverlayCoordinatePasteActivity;

public final class CoordinateSpinnerListener implements AdapterView.OnItemSelectedListener {
  public final Spinner firstSpinner;
  public final Spinner secondSpinner;
  public final TextView resultView;
  public final double scale;
  public final OverlayCoordinatePasteActivity activity;

  public CoordinateSpinnerListener(
      OverlayCoordinatePasteActivity activity,
      Spinner firstSpinner,
      Spinner secondSpinner,
      TextView resultView,
      double scale) {
    this.activity = activity;
    this.firstSpinner = firstSpinner;
    this.secondSpinner = secondSpinner;
    this.resultView = resultView;
    this.scale = scale;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    OverlayCoordinatePasteActivity.updateEstimate(
        activity, firstSpinner, secondSpinner, resultView, scale);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {}
}
