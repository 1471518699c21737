/*
 * Decides whether a place can be used at a given moment from an epoch-millisecond time, the device
 * zone, the place's zone id and country code, and a Rules object. Checks run in a fixed order, and
 * the first failure returns unavailable with a reason string. Local hour, minute and minute count
 * are filled only after the day comparison passes.
 */
package app.ixrebex.overlay;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class AvailabilityChecker {
    public static final a1.g_2 TIMEZONE_IDS =
            new a1.g_2(LazySupplier.ZONE_IDS_SUPPLIER);

    public static AvailabilityResult checkAvailability(long timestampMs, TimeZone timeZone, String timeZoneId, String countryCode, Rules rules) {
        String normalizedCountryCode = countryCode.toUpperCase(Locale.US);
        if (normalizedCountryCode.equals("CN")) {
            return new AvailabilityResult(false, "mainland_china_excluded", null, null, null);
        }

        // Unknown zone ids are refused here because TimeZone.getTimeZone falls back to GMT rather
        // than failing.
        if (!((Set) TIMEZONE_IDS.a()).contains(timeZoneId)) {
            return new AvailabilityResult(false, "invalid_timezone", null, null, null);
        }

        ZoneId location = TimeZone.getTimeZone(timeZoneId).toZoneId();
        Instant timestamp = Instant.ofEpochMilli(timestampMs);
        ZoneId user = timeZone.toZoneId();
        Evaluation dayInfo = TimeZoneUtils.computeEvaluation(location, timestamp, user);
        if (!rules.allowsDayDelta(dayInfo.dayDelta)) {
            return new AvailabilityResult(false, "different_local_date", null, null, null);
        }

        int minuteValue = (int) (dayInfo.secondsUntilMidnight / 60);
        // A place within one hour of its midnight is refused unless the rules allow it, including
        // at exactly 3,600 seconds. minuteValue truncates, so 3,599.9 seconds reports 59.
        if (!rules.allowNearMidnight && dayInfo.secondsUntilMidnight <= 3_600.0) {
            return new AvailabilityResult(false, "too_close_to_midnight", dayInfo.hour, dayInfo.minute, minuteValue);
        }
        return new AvailabilityResult(true, "available", dayInfo.hour, dayInfo.minute, minuteValue);
    }
}
