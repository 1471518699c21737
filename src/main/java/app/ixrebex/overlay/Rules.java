/*
 * Three flags that Evaluation.isAllowed checks a day offset and the time to midnight against.
 * equals, hashCode and toString cover all three flags.
 */
package app.ixrebex.overlay;

public final class Rules {
    public final boolean allowYesterday;
    public final boolean allowTomorrow;
    public final boolean allowNearMidnight;

    public Rules(boolean allowYesterday, boolean allowTomorrow, boolean allowNearMidnight) {
        this.allowYesterday = allowYesterday;
        this.allowTomorrow = allowTomorrow;
        this.allowNearMidnight = allowNearMidnight;
    }

    /**
     * An offset of 0 is always accepted, -1 only with allowYesterday, and +1 only with
     * allowTomorrow; any other offset, such as 2 or -2, is rejected whatever the flags say.
     */
    public final boolean allowsDayDelta(long dayDelta) {
        return dayDelta == 0 || (dayDelta == -1 && allowYesterday) || (dayDelta == 1 && allowTomorrow);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rules)) {
            return false;
        }
        Rules rules = (Rules) obj;
        if (allowYesterday != rules.allowYesterday) {
            return false;
        }
        if (allowTomorrow != rules.allowTomorrow) {
            return false;
        }
        return allowNearMidnight == rules.allowNearMidnight;
    }

    @Override
    public final int hashCode() {
        int hashCode = Boolean.hashCode(allowYesterday);
        return Boolean.hashCode(allowNearMidnight) + (Boolean.hashCode(allowTomorrow) + hashCode * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Rules(allowYesterday=" + allowYesterday + ", allowTomorrow=" + allowTomorrow + ", allowNearMidnight=" + allowNearMidnight + ")";
    }
}
