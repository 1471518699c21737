/*
 * Forwards every SeekBar progress change, whether from the user or from code, to
 * RouteDialogs.updateRadiusLabel, together with the route points, label and slider given at
 * construction. Touch start and stop events are ignored.
 */
package app.ixrebex.overlay;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
   public final ArrayList routePoints;
   public final TextView label;
   public final SeekBar slider;

   public SeekBarChangeHandler(ArrayList routePoints, TextView label, SeekBar slider) {
      this.routePoints = routePoints;
      this.label = label;
      this.slider = slider;
   }

   @Override
   public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      RouteDialogs.updateRadiusLabel(this.routePoints, this.label, this.slider, progress);
   }

   @Override
   public void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar bar) {
   }
}
