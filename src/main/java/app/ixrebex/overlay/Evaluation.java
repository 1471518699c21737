/*
 * Immutable value holding a day offset, the seconds left until midnight, and an hour and minute.
 * isAllowed checks the offset and the seconds against a Rules object, and equals, hashCode and
 * toString cover all four fields.
 */
package app.ixrebex.overlay;

public final class Evaluation {
    public final long dayDelta;
    public final double secondsUntilMidnight;
    public final int hour;
    public final int minute;

    public Evaluation(long dayDelta, double secondsUntilMidnight, int hour, int minute) {
        this.dayDelta = dayDelta;
        this.secondsUntilMidnight = secondsUntilMidnight;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * A non-finite seconds value is always rejected. Otherwise the check passes only if
     * near-midnight is allowed or more than 3600 seconds remain, and the rules also accept the day
     * offset. For example, exactly 3600.0 seconds with allowNearMidnight false fails, while 3601.0
     * with offset 0 passes.
     */
    public final boolean isAllowed(final Rules rules) {
        double seconds = secondsUntilMidnight;
        return (Double.isInfinite(seconds) || Double.isNaN(seconds)) ? false : (rules.allowNearMidnight || seconds > 3600.0d) && rules.allowsDayDelta(dayDelta);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Evaluation)) {
            return false;
        }
        Evaluation evaluation = (Evaluation) obj;
        if (dayDelta != evaluation.dayDelta) {
            return false;
        }
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
        // consistent with Double.hashCode.
        if (Double.compare(secondsUntilMidnight, evaluation.secondsUntilMidnight) != 0) {
            return false;
        }
        if (hour != evaluation.hour) {
            return false;
        }
        return minute == evaluation.minute;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(minute) + A1.u_2.h(hour, (Double.hashCode(secondsUntilMidnight) + (Long.hashCode(dayDelta) * 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Evaluation(dayDelta=" + dayDelta + ", secondsUntilMidnight=" + secondsUntilMidnight + ", hour=" + hour + ", minute=" + minute + ")";
    }
}
