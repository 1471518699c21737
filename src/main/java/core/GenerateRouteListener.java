/*
 * Reads every widget only at click time, so the current selections are the ones used. In both
 * outcomes the dialog is dismissed before the activity is finished or the route is handed to the
 * callback.
 */
package core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.overlay.ActivityFinishAction;
import app.ixrebex.overlay.LatLng;
import app.ixrebex.overlay.OverlayPasteCallback;
import app.ixrebex.overlay.RouteDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import input.SpeedPicker;
import json.JsonArray;
import json.JsonObject;
import kotlin.jvm.internal.Ref;

/**
 * The shape dialog's generate button: builds the chosen shape around the point at the chosen
 * distance, speed and laps, closes the dialog and hands the route to the paste callback. A shape
 * that cannot be built there ends the activity with the invalid-route message.
 */
public final class GenerateRouteListener implements View.OnClickListener {
	private final List<?> distances;
	/**
	 * A mutable index into distances, shared with whatever moves it, so the click sees the latest
	 * choice.
	 */
	private final Ref.IntRef distanceRef;
	private final Spinner countSpinner;
	private final SpeedPicker speedInput;
	private final double lat;
	private final double lng;
	private final List<?> shapes;
	private final Spinner shapeSpinner;
	private final OverlayCoordinatePasteActivity activity;
	private final OverlayPasteCallback callback;
	private final AlertDialog dialog;

	public GenerateRouteListener(List<?> distances, Ref.IntRef distanceRef, Spinner countSpinner, SpeedPicker speedInput, double lat, double lng,
			List<?> shapes, Spinner shapeSpinner, OverlayCoordinatePasteActivity activity, OverlayPasteCallback callback, AlertDialog dialog) {
		this.distances = distances;
		this.distanceRef = distanceRef;
		this.countSpinner = countSpinner;
		this.speedInput = speedInput;
		this.lat = lat;
		this.lng = lng;
		this.shapes = shapes;
		this.shapeSpinner = shapeSpinner;
		this.activity = activity;
		this.callback = callback;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// distances must hold Numbers; index 2 in [500, 1000, 2000] gives 2000 metres.
		int meters = ((Number) distances.get(distanceRef.element)).intValue();
		String shape = (String) shapes.get(shapeSpinner.getSelectedItemPosition());
		List<LatLng> generated;
		try {
			generated = RouteDialogs.generateRoutePoints(lat, lng, meters, shape, new Random().nextLong());
		} catch (IllegalArgumentException e) {
			dialog.dismiss();
			new ActivityFinishAction(activity, 2).invoke();
			// Returning here means a rejected shape never reaches the callback.
			return;
		}
		JsonArray points = new JsonArray();
		for (LatLng point : generated) {
			// Each point becomes an object with lat and lng; put takes the value first and the key
			// second.
			JsonObject entry = new JsonObject();
			entry.put(point.lat, "lat");
			entry.put(point.lng, "lng");
			points.add(entry);
		}
		JsonObject route = new JsonObject();
		// Named with the distance as the slider's label reads it.
		TextView distance = new TextView(activity);
		// The throwaway TextView and SeekBar exist only so updateRadiusLabel has somewhere to
		// write the label text.
		RouteDialogs.updateRadiusLabel((ArrayList) distances, distance, new SeekBar(activity), distanceRef.element);
		// The name is the selected shape's display text, a space, then that label text.
		route.put(shapeSpinner.getSelectedItem() + " " + distance.getText(), "name");
		route.put(points, "points");
		// The speed is read from the picker's own speed list at its spinner's position, so that
		// list and the spinner must stay in step.
		route.put(speedInput.speeds.get(speedInput.spinner.getSelectedItemPosition()), "speed");
		// The count spinner's items must be Numbers; the repeat count is their int value.
		route.put(((Number) countSpinner.getSelectedItem()).intValue(), "repeat_count");
		dialog.dismiss();
		callback.invoke(route);
	}
}
