package core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ixrebex.R;
import app.ixrebex.overlay.RouteDialogs;
import app.ixrebex.overlay.SeekBarChangeHandler;
import app.ixrebex.overlay.UiTheme;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

/** The shape dialog's distance button: a slider over the distances; OK keeps its index in distanceRef and shows its label on the button. */
public final class RouteClickListener implements View.OnClickListener {
	private final Context context;
	private final Ref.IntRef distanceRef;
	private final List<?> distances;
	private final Button button;

	public RouteClickListener(Context context, Ref.IntRef distanceRef, List<?> distances, Button button, int kind) {
		this.context = context;
		this.distanceRef = distanceRef;
		this.distances = distances;
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		TextView label = new TextView(context);
		SeekBar slider = new SeekBar(context);
		// The progress indexes distances; the listener comes after the start progress, so the label is set here first.
		slider.setMax(distances.size() - 1);
		slider.setProgress(distanceRef.element);
		RouteDialogs.updateRadiusLabel((ArrayList) distances, label, slider, distanceRef.element);
		slider.setOnSeekBarChangeListener(new SeekBarChangeHandler((ArrayList) distances, label, slider));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(label);
		layout.addView(slider);
		UiTheme.createThemedDialogBuilder(context)
				.setTitle(R.string.route_distance_label)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					distanceRef.element = slider.getProgress();
					button.setText(label.getText());
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
