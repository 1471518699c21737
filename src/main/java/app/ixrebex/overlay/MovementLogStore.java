/*
 * Persists a capped JSON array of movement entries in private SharedPreferences. load parses and
 * sanitizes the stored text, and append validates the point, reloads, trims the oldest entries,
 * adds a timestamped entry and commits it. clear removes the log. Every method holds the static
 * LOCK, which append re-enters through load since Java monitors are reentrant.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import json.JsonArray;
import json.JsonObject;
import text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class MovementLogStore {
  private static final String KEY = "movement_log_v1";
  /**
   * Static, so every instance, including separate ones over the same preferences file, serializes
   * its reads and writes.
   */
  public static final Object LOCK = new Object();
  public final SharedPreferences prefs;

  public MovementLogStore(Context context) {
    // The application context is used so the store does not retain an Activity.
    prefs = context.getApplicationContext().getSharedPreferences("ixrebex_movement_log", Context.MODE_PRIVATE);
  }

  public final JsonArray load() {
    synchronized (LOCK) {
      String stored = prefs.getString(KEY, "[]");
      // A missing key, or a null read, is treated as an empty log.
      if (stored == null) stored = "[]";
      try {
        return sanitize(new JsonArray(stored));
      } catch (Exception exception) {
        // A parse failure throws instead of returning empty, so a later append cannot overwrite
        // the unreadable stored text.
        throw new IllegalStateException("Movement log is unreadable; existing data was preserved", exception);
      }
    }
  }

  public final boolean append(
      double latitude,
      double longitude,
      String label,
      int maxEntries,
      JsonObject routeSummary) {
    synchronized (LOCK) {
      // Invalid coordinates return false before anything is read or written.
      if (!TimeZoneUtils.isValidCoordinate(latitude, longitude)) {
        Log.w("MovementLogStore", "Rejected invalid movement log coordinate");
        return false;
      }
      // The requested cap is clamped to 1 to 1000, so 0 or negative still keeps the new entry.
      int limit = RouteDialogs.coerceInt(maxEntries, 1, 1000);
      JsonArray existing = load();
      JsonArray retained = new JsonArray();
      // Keep room for the new entry within the limit.
      int start = Math.max(0, existing.values.size() - RouteDialogs.coerceInt(limit - 1, 0, 1000));
      for (int index = start; index < existing.values.size(); index++) {
        retained.put(existing.getObject(index));
      }
      JsonObject entry = new JsonObject();
      entry.put(latitude, "lat");
      entry.put(longitude, "lng");
      // The label is normalized through formatPoint together with the coordinates.
      entry.put(TimeZoneUtils.formatPoint(latitude, longitude, label), "label");
      // The UTC ISO-8601 timestamp with milliseconds is formatted with a new SimpleDateFormat on
      // each call.
      SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      iso.setTimeZone(TimeZone.getTimeZone("UTC"));
      entry.put(iso.format(new Date()), "timestamp");
      // A null route summary marks the entry as a teleport, and a non-null one marks it as a route
      // and stores the summary.
      entry.put(routeSummary == null ? "teleport" : "route", "type");
      if (routeSummary != null) entry.put(routeSummary, "route_summary");
      retained.put(entry);
      // commit writes synchronously, and its result is returned, so false means nothing was saved.
      // The newest entry is also stored separately under "cursor".
      return prefs.edit().putString(KEY, retained.toString())
          .putString("cursor", retained.getObject(retained.values.size() - 1).toString()).commit();
    }
  }

  public final void clear() {
    synchronized (LOCK) {
      // A failed commit throws rather than leaving the caller to believe history was cleared.
      if (!prefs.edit().remove(KEY).remove("cursor").commit()) {
        throw new IllegalStateException("Unable to clear movement history");
      }
    }
  }

  // Keeps the newest valid entries and rebuilds each one with normalized fields.
  public static JsonArray sanitize(JsonArray source) {
    JsonArray valid = new JsonArray();
    // Only the last 1000 raw entries are considered, and filtering happens afterwards, so the
    // result can hold fewer than 1000.
    int start = Math.max(0, source.values.size() - RouteDialogs.coerceInt(1000, 0, 1000));
    for (int index = start; index < source.values.size(); index++) {
      JsonObject entry = source.optObject(index);
      // Elements that are not JSON objects are skipped.
      if (entry == null) continue;
      // A missing lat or lng defaults to NaN, which fails the validity check and drops the entry.
      double latitude = entry.optDouble("lat", Double.NaN);
      double longitude = entry.optDouble("lng", Double.NaN);
      if (!TimeZoneUtils.isValidCoordinate(latitude, longitude)) continue;

      JsonObject sanitized = new JsonObject();
      sanitized.put(latitude, "lat");
      sanitized.put(longitude, "lng");
      sanitized.put(TimeZoneUtils.formatPoint(
              latitude, longitude, entry.optString("label", "")), "label");
      // The timestamp is trimmed and cut to at most 64 characters, and a missing one becomes
      // empty.
      sanitized.put(StringsKt.take(64, StringsKt.trim(entry.optString("timestamp", "")).toString()), "timestamp");
      JsonObject routeSummary = entry.optObject("route_summary");
      // An entry stays "route" only when its type is "route" and a route_summary object exists,
      // otherwise it becomes "teleport" and any summary is dropped.
      sanitized.put("route".equals(entry.optString("type", "")) && routeSummary != null
              ? "route" : "teleport", "type");
      if ("route".equals(entry.optString("type", "")) && routeSummary != null) {
        sanitized.put(routeSummary, "route_summary");
      }
      valid.put(sanitized);
    }
    return valid;
  }
}
