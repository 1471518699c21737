package core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.List;

import kotlin.jvm.internal.Ref;

/** The shape dialog's distance button: a menu of the distances; the picked one is shown on the button and its index kept in distanceRef. */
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
		PopupMenu menu = new PopupMenu(context, button);
		for (int i = 0; i < distances.size(); i++) menu.getMenu().add(0, i, i, label(((Number) distances.get(i)).intValue()));
		menu.setOnMenuItemClickListener(item -> {
			distanceRef.element = item.getItemId();
			button.setText(item.getTitle());
			return true;
		});
		menu.show();
	}

	/** 100 m steps below a kilometre, whole kilometres above: 900 gives "900 m", 1000 gives "1 km". */
	static String label(int meters) { return meters < 1000 ? meters + " m" : meters / 1000 + " km"; }
}
