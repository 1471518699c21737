/*
 * Persists one walk session in the private preferences file ixrebex_walk_session. saveSession
 * starts a session with progress reset and writes it synchronously, updateProgress applies index,
 * direction, pause and distance changes asynchronously while a session is active, and loadSession
 * rebuilds a WalkSession only if every stored value passes validation, clearing the file
 * otherwise. Doubles are stored as their raw long bits because SharedPreferences has no double
 * type.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import runtime.RuntimeChecks;
import text.StringUtils;

public final class WalkSessionStore {
    public final SharedPreferences prefs;

    public WalkSessionStore(Context context) {
        // The application context keeps this store from holding on to an activity.
        prefs = context.getApplicationContext()
            .getSharedPreferences("ixrebex_walk_session", Context.MODE_PRIVATE);
    }

    public final boolean saveSession(
        String pointsJson,
        double speedKph,
        boolean loop,
        String label,
        int repeatCount
    ) {
        RuntimeChecks.checkParameter(pointsJson, "pointsJson");
        RuntimeChecks.checkParameter(label, "label");
        // Accepted repeat counts are 1 to 100; 0 or 101 throws before anything is written.
        if (repeatCount < 1 || repeatCount >= 101) {
            throw new IllegalArgumentException("Invalid walk repetition count");
        }
        // commit writes synchronously and reports success, unlike apply; a new session resets
        // distance and index to 0 and clears reversed and paused.
        boolean committed = prefs.edit()
            .putBoolean("active", true)
            .putString("points_json", pointsJson)
            .putLong("speed_bits", Double.doubleToLongBits(speedKph))
            .putBoolean("loop", loop)
            .putInt("repeat_count", repeatCount)
            .putLong("distance_bits", Double.doubleToLongBits(0.0))
            .putString("label", label)
            .putInt("current_index", 0)
            .putBoolean("reversed", false)
            .putBoolean("paused", false)
            .putLong(
                "updated_at_ms",
                System.currentTimeMillis()
            )
            .commit();
        if (!committed) {
            Log.e("IxrebexWalkSession", "Unable to persist active walk session");
        }
        return committed;
    }

    public final void updateProgress(
        int index,
        boolean reversed,
        boolean paused,
        Double distanceMeters
    ) {
        if (!prefs.getBoolean("active", false)) {
            return;
        }
        // A negative index is clamped, so -3 is stored as 0.
        SharedPreferences.Editor editor = prefs.edit()
            .putInt("current_index", Math.max(0, index))
            .putBoolean("reversed", reversed)
            .putBoolean("paused", paused);
        // A null distance leaves the stored distance as it was.
        if (distanceMeters != null) {
            double value = distanceMeters.doubleValue();
            // Throwing here skips apply, so none of this call's edits, index included, reach
            // storage.
            if (Double.isInfinite(value) || Double.isNaN(value) || value < 0.0) {
                throw new IllegalArgumentException("Invalid saved walk distance");
            }
            editor.putLong(
                "distance_bits",
                Double.doubleToLongBits(distanceMeters.doubleValue())
            );
        }
        editor.putLong(
            "updated_at_ms",
            System.currentTimeMillis()
        ).apply();
    }

    public final WalkSession loadSession() {
        // An inactive file returns null without validating or clearing anything.
        if (!prefs.getBoolean("active", false)) return null;

        String pointsJson = prefs.getString("points_json", null);
        // A blank points string counts as missing, which makes the session invalid below.
        if (pointsJson != null && StringUtils.isBlank(pointsJson)) {
            pointsJson = null;
        }
        // Defaulting to NaN bits makes a missing speed fail the NaN test below.
        double speedKph = Double.longBitsToDouble(
            prefs.getLong(
                "speed_bits",
                Double.doubleToLongBits(Double.NaN)
            )
        );
        long updatedAt = prefs.getLong("updated_at_ms", 0L);
        long now = System.currentTimeMillis();
        // A negative age means updated_at_ms lies after the current clock, which also invalidates
        // the session.
        long ageMs = now - updatedAt;
        int repeatCount = prefs.getInt("repeat_count", 1);
        // contains separates a missing distance, kept as null, from a stored zero.
        Double distanceMeters = prefs.contains("distance_bits")
            ? Double.valueOf(
                Double.longBitsToDouble(
                    prefs.getLong("distance_bits", 0L)
                )
            )
            : null;
        // Sessions not updated within the last 12 hours are treated as expired.
        boolean invalidIdentity =
            pointsJson == null
            || Double.isInfinite(speedKph)
            || Double.isNaN(speedKph)
            || speedKph <= 0.0
            || updatedAt <= 0L
            || ageMs < 0L
            || ageMs > 43200000L
            || repeatCount < 1
            || repeatCount >= 101;
        // Only a stored distance is checked; infinite, NaN or negative values discard the session.
        boolean invalidDistance =
            distanceMeters != null
            && (
                Double.isInfinite(
                    distanceMeters.doubleValue()
                )
                || Double.isNaN(
                    distanceMeters.doubleValue()
                )
                || distanceMeters.doubleValue() < 0.0
            );
        // Any failed check wipes every key in the file; an age of exactly 43200000 ms still
        // passes, as the age test is strictly greater-than.
        if (invalidIdentity || invalidDistance) {
            Log.w(
                "IxrebexWalkSession",
                "Discarding invalid or expired walk session"
            );
            clearSession();
            return null;
        }

        String routeName = prefs.getString("label", "");
        if (routeName == null) {
            routeName = "";
        }
        // The index is clamped to 0 or more again here, as it is when written.
        int currentIndex = prefs.getInt("current_index", 0);
        return new WalkSession(
            pointsJson,
            speedKph,
            prefs.getBoolean("loop", false),
            routeName,
            Math.max(0, currentIndex),
            prefs.getBoolean("reversed", false),
            prefs.getBoolean("paused", false),
            updatedAt,
            repeatCount,
            distanceMeters
        );
    }

    public final boolean clearSession() {
        // clear removes every key, active included, so a later loadSession returns null.
        boolean committed = prefs.edit().clear().commit();
        if (!committed) {
            Log.e("IxrebexWalkSession", "Unable to clear walk session");
        }
        return committed;
    }
}
