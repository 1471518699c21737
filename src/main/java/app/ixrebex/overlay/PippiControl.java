/*
 * A static front end to PippiService's shared static fields. It reads the running, paused and
 * session state, sends action intents to the service, and reports the state as JSON through
 * snapshot. Starts go through requestStart, which uses the startPending AtomicBoolean so that only
 * one start request is in flight. requestStart clears that flag here only when starting the
 * service throws.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.ixrebex.PippiService;
import com.esri.core.geometry.CompatUtils;
import androidx.core.content.ContextCompat;
import json.JsonObject;

public final class PippiControl {
	public static boolean isRunning() {
		return PippiService.running;
	}

	public static boolean isActiveOrPending() {
		return PippiService.running || PippiService.startPending.get();
	}

	/**
	 * RESUME is sent only when the given session is the active one, the service is running, and it
	 * is paused; a null id or a stale session does nothing.
	 */
	public static void resumeIfActive(Context context, Long sessionId) {
		if (sessionId != null && PippiService.running && PippiService.activeSessionId == sessionId.longValue() &&
			PippiService.paused) sendAction(context, "app.ixrebex.pippi.RESUME");
	}

	/**
	 * Any Throwable from starting the service is logged and swallowed, so callers get no sign that
	 * the action failed.
	 */
	public static void sendAction(Context ctx, String action) {
		var service = new Intent(ctx, PippiService.class);
		service.setAction(action);
		try {
			// Only the start action needs a foreground service start
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && action.equals(
			        "app.ixrebex.pippi.START"
			)) ContextCompat.startForegroundService(ctx, service);
			else ctx.startService(service);
		} catch (Throwable e) {
			Log.w(
			        "IxrebexPippi", "sendAction " + action + " failed", e
			);
		}
		
	}

	/**
	 * Returns false without sending anything when CompatUtils reports debug mode or a start is
	 * already pending. True means only that the intent was handed to the system, not that the
	 * service is running yet.
	 */
	public static boolean requestStart(
	        Context ctx, int intervalS, double userTz, boolean trialLimited, int trialRemaining
	) {
		if (CompatUtils.isInDebugMode()) {
			Log.w(
			        "IxrebexPippi",
			        "Pippi start rejected while claim assist owns location"
			);
			return false;
		}
		// compareAndSet lets exactly one concurrent caller claim the start, and every other caller
		// returns false.
		if (!PippiService.startPending.compareAndSet(false, true)) return false;
		var service = new Intent(ctx, PippiService.class);
		service.setAction("app.ixrebex.pippi.START");
		service.putExtra("interval_s", intervalS);
		service.putExtra("user_tz", userTz);
		service.putExtra("trial_limited", trialLimited);
		service.putExtra("trial_remaining_seconds", trialRemaining);
		try {
			// From Android O, a service started for foreground work must go through
			// startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(
			        ctx, service
			);
			else ctx.startService(service);
			return true;
		} catch (RuntimeException e) {
			// The flag is rolled back here, because otherwise one failed start would make every
			// later request return false.
			PippiService.startPending.set(false);
			Log.e("IxrebexPippi", "Unable to request Pippi start", e);
			return false;
		}
	}

	/**
	 * "current" is JSON null unless a last name exists and lastLat is a number; lastLng is copied
	 * without a check.
	 */
	public static JsonObject snapshot() {
		Object current;
		if (PippiService.lastName != null &&
		    !Double.isNaN(PippiService.lastLat)) {
			JsonObject place = new JsonObject();
			current = place;
			// This JsonObject API takes the value first and the key second.
			place.put(PippiService.lastName, "name");
			place.put(PippiService.lastLat, "lat");
			place.put(PippiService.lastLng, "lng");
		} else current = JsonObject.NULL;
		JsonObject state = new JsonObject();
		state.putBoolean("running", PippiService.running);
		state.putBoolean("starting", PippiService.startPending.get());
		state.putBoolean("acquiring_home", PippiService.acquiringHome);
		state.putBoolean("paused", PippiService.paused);
		state.put(PippiService.intervalS, "interval_s");
		// The same count is written under both same_timezone_city_count and sameday_city_count.
		state.put(PippiService.sameTimezoneCount, "same_timezone_city_count");
		state.put(PippiService.sameTimezoneCount, "sameday_city_count");
		state.putBoolean("trial_limited", PippiService.trialLimited);
		state.put(PippiService.trialRemainingSeconds, "trial_remaining_seconds");
		// The daily trial allowance is reported as a constant 600 seconds.
		state.put(600, "trial_daily_seconds");
		Object lastError = PippiService.lastError;
		state.put(lastError == null ? JsonObject.NULL : lastError, "error");
		state.put(current, "current");
		return state;
	}
}
