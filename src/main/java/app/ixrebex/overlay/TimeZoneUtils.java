/*
 * Decides which UTC offsets pass a set of Rules at a given moment. An offset in hours is validated
 * and turned into a ZoneOffset, then evaluated into an Evaluation holding the day difference from
 * the system zone, the seconds left until the next midnight, and the hour and minute; that
 * Evaluation then judges the Rules. addTzFlags runs this check for each quarter-hour offset and
 * writes the passing ones into a request.
 */
package app.ixrebex.overlay;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonArray;
import json.JsonObject;

public final class TimeZoneUtils implements TimeZoneSupport {

    /** Check whether a fractional UTC offset (hours) is allowed by the given rules. */
    public static boolean matchesOffsetHoursNow(double offsetHours, Rules rules) {
        return matchesOffsetHours(offsetHours, rules, Instant.now(), ZoneId.systemDefault());
    }

    /**
     * Returns false for NaN, for infinite values, for anything outside -12..14, and for any offset
     * that is not a whole number of seconds. For example, 5.5 gives 19800 s and passes, while 1/7
     * h gives about 514.29 s and fails.
     */
    public static boolean matchesOffsetHours(double offsetHours, Rules rules, Instant now, ZoneId systemZone) {
        ZoneOffset offset = null;
        if (!Double.isInfinite(offsetHours) && !Double.isNaN(offsetHours) &&
            -12.0 <= offsetHours && offsetHours <= 14.0) {
            double offsetSecsD = offsetHours * 3600;
            if (offsetSecsD == Math.rint(offsetSecsD)) {
                offset = ZoneOffset.ofTotalSeconds((int)offsetSecsD);
            }
        }
        if (offset == null) return false;
        Evaluation ev = computeEvaluation(offset, now, systemZone);
        return ev.isAllowed(rules);
    }

    public static Evaluation computeEvaluation(ZoneId z, Instant instant, ZoneId systemZone) {
        ZonedDateTime zoned = instant.atZone(z);
        int hour = zoned.getHour();
        int minute = zoned.getMinute();

        // atStartOfDay finds the next local midnight in z even on days that do not start at 00:00.
        // Example: at 23:30 UTC with z at +09:00 and the system zone at UTC, the time is 8:30,
        // secsLeft is 55800 and offsetDays is 1.
        LocalDate ld = zoned.toLocalDate().plusDays(1);
        ZonedDateTime startOfNextDay = ld.atStartOfDay(z);
        double secsLeft = Duration.between(instant, startOfNextDay.toInstant()).toMillis() / 1000.0;

        LocalDate localToday = instant.atZone(systemZone).toLocalDate();
        LocalDate dayToday = zoned.toLocalDate();
        long offsetDays = ChronoUnit.DAYS.between(localToday, dayToday);

        return new Evaluation(offsetDays, secsLeft, hour, minute);
    }

    // Bit 2 of o replaces the given instant with the current time.
    public static Evaluation tzNow(ZoneId z, Instant instant, int o) {
        if ((o & 0x2) != 0) {
            instant = Instant.now();
        }
        return computeEvaluation(z, instant, ZoneId.systemDefault());
    }

    public static void addTzFlags(JsonObject j, Rules rules) {
        // One instant and one system zone serve the whole loop, so every quarter is judged at the
        // same moment.
        Instant now = Instant.now();
        ZoneId systemZone = ZoneId.systemDefault();

        // Quarter-hour offsets from -12h to +14h
        s1.d_2 quarters = new s1.f_2(-48, 56, 1);

        ArrayList<Object> okQuarters = new ArrayList<>();
        s1.e_2 iterator = quarters.iterator();
        while (iterator.c) {
            Object quarter = iterator.next();
            // Quarter q means q/4 hours, so 22 gives 5.5 and -48 gives -12.0.
            if (matchesOffsetHours(((Number) quarter).intValue() / 4.0, rules, now, systemZone)) {
                okQuarters.add(quarter);
            }
        }

        // The scalar tz keys are dropped, so the request carries only the tz_quarters list.
        j.remove("tz");
        j.remove("tz_tolerance");
        j.put(new JsonArray(okQuarters), "tz_quarters");
    }

    public static boolean isValidCoordinate(double lat, double lng) {
        return !Double.isInfinite(lat) && !Double.isNaN(lat) &&
               !Double.isInfinite(lng) && !Double.isNaN(lng) &&
               -90.0 <= lat && lat <= 90.0 &&
               -180.0 <= lng && lng <= 180.0;
    }

    public static String formatPoint(double lat, double lng, String label) {
        String s = kotlin.text.StringsKt.trim(label).toString();
        // After trimming, each run of CR, LF and tab becomes one space. If v1.q_2.X reports true
        // for the result, the coordinates are used instead, with five decimals in Locale.US; for
        // example, 25.0339, 121.5645 gives 25.03390, 121.56450.
        Pattern p = Pattern.compile("[\\r\\n\\t]+");
        Matcher m = p.matcher(s);
        String noNewlines = m.replaceAll(" ");
        String lbl = v1.i.y0(120, noNewlines);
        boolean isBlank = v1.q_2.X(lbl);
        return isBlank
                ? String.format(Locale.US, "%.5f, %.5f",
                    new Object[]{Double.valueOf(lat), Double.valueOf(lng)})
                : lbl;
    }
}
