/*
 * A static front end to WalkService's shared engine references and its startPending flag. It reads
 * the current and prepared engines, toggles pause on the current engine, and sends the start
 * intent. requestWalk claims startPending before sending and releases it here only when starting
 * the service throws.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.ixrebex.WalkService;
import com.esri.core.geometry.CompatUtils;
import androidx.core.content.ContextCompat;

public final class WalkControl {
	public static void markPrepared(WalkEngine engine) {
		// Marks the engine stopped only if it is still the prepared one.
		if (WalkService.preparedEngineRef.get() == engine) engine.stopped = true;
	}

	public static WalkEngine currentEngine() {
		return (WalkEngine) WalkService.currentEngineRef.get();
	}

	public static boolean hasCurrentEngine() {
		return WalkService.currentEngineRef.get() != null;
	}

	public static boolean isActiveOrPending() {
		return hasCurrentEngine() || WalkService.startPending.get();
	}

	/**
	 * Calls setPaused(false), which resumes the engine, only when the given engine is the current
	 * one and is paused.
	 */
	public static void pauseIfCurrent(WalkEngine engine) {
		if (engine != null && WalkService.currentEngineRef.get() == engine &&
		    engine.paused) setPaused(false);
	}

	/**
	 * Returns null when there is no current engine, and otherwise the engine's paused state
	 * afterwards. A resume is refused, leaving the state unchanged, while
	 * MockLocationController.mockActive is set or the engine is still the prepared one.
	 */
	public static Boolean setPaused(boolean paused) {
		WalkEngine engine = (WalkEngine) WalkService.currentEngineRef.get();
		if (engine == null) return null;
		if (!paused && (MockLocationController.mockActive ||
		                WalkService.preparedEngineRef.get() == engine)) return engine.paused;
		if (engine.paused != paused) engine.paused = paused;
		return engine.paused;
	}

	public static boolean requestWalk(
	        Context ctx, String pointsJson, double speed, boolean loop, String label,
	        int repeatCount, String requestId
	) {
		// repeatCount must be between 1 and 100 inclusive.
		if (1 > repeatCount || repeatCount >= 101) throw new IllegalArgumentException(
		        "Invalid walk repetition count"
		);
		// Returns false without claiming startPending while CompatUtils reports debug mode.
		if (CompatUtils.isInDebugMode()) {
			Log.w(
			        "IxrebexWalkService",
			        "Walk start rejected while claim assist owns location"
			);
			return false;
		}
		// Only one caller can claim the pending start, and the others return false.
		if (!WalkService.startPending.compareAndSet(false, true)) return false;
		var service = new Intent(ctx, WalkService.class);
		service.setAction("app.ixrebex.walk.START");
		service.putExtra("points_json", pointsJson);
		service.putExtra("speed", speed);
		service.putExtra("loop", loop);
		service.putExtra("repeat_count", repeatCount);
		service.putExtra("label", label);
		service.putExtra("request_id", requestId);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(
			        ctx, service
			);
			else ctx.startService(service);
			return true;
		} catch (RuntimeException e) {
			// Releases the claim so that a failed start does not block later walks.
			WalkService.startPending.set(false);
			Log.e("IxrebexWalkService", "Unable to request walk start", e);
			return false;
		}
	}
}
