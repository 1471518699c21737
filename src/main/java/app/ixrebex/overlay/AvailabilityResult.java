/*
 * Carries one eligibility outcome: a flag, a reason text and three optional local-time figures,
 * all in final public fields. equals and hashCode cover the same five fields, so equal results
 * hash the same.
 */
package app.ixrebex.overlay;

import helpers.StringFormat;
import runtime.RuntimeChecks;

/**
 * Value type for an eligibility result. Hour, minute and minutes until midnight may be null.
 */
public final class AvailabilityResult {
    public final boolean eligible;
    public final String reason;
    public final Integer localHour;
    public final Integer localMinute;
    public final Integer minutesUntilMidnight;

    public AvailabilityResult(
        boolean eligible,
        String reason,
        Integer localHour,
        Integer localMinute,
        Integer minutesUntilMidnight
    ) {
        this.eligible = eligible;
        this.reason = reason;
        this.localHour = localHour;
        this.localMinute = localMinute;
        this.minutesUntilMidnight = minutesUntilMidnight;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AvailabilityResult)) {
            return false;
        }
        AvailabilityResult other = (AvailabilityResult) obj;
        // The flag is compared directly as a primitive; the reason and the three boxed Integers go
        // through RuntimeChecks.areEqual.
        return eligible == other.eligible
            && RuntimeChecks.areEqual(reason, other.reason)
            && RuntimeChecks.areEqual(localHour, other.localHour)
            && RuntimeChecks.areEqual(localMinute, other.localMinute)
            && RuntimeChecks.areEqual(minutesUntilMidnight, other.minutesUntilMidnight);
    }

    @Override
    public final int hashCode() {
        // Combines all five fields with the usual 31 multiplier in declaration order, matching the
        // fields equals compares. Null Integers add 0.
        int hash = Boolean.hashCode(eligible) * 31;
        int withReason = StringFormat.combineHash(reason, hash, 31);
        // Integer.hashCode is the value itself, so a localHour of 9 adds 9 before the sum is
        // multiplied by 31.
        int withHour = (withReason + (localHour == null ? 0 : localHour.hashCode())) * 31;
        int withMinute = (withHour + (localMinute == null ? 0 : localMinute.hashCode())) * 31;
        // The last field is added without a further multiplication, as in the usual 31-based
        // scheme.
        return withMinute + (minutesUntilMidnight != null ? minutesUntilMidnight.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // String concatenation prints absent Integers as "null", for example localHour=null.
        return "AvailabilityResult(eligible=" + eligible
            + ", reason=" + reason
            + ", localHour=" + localHour
            + ", localMinute=" + localMinute
            + ", minutesUntilMidnight=" + minutesUntilMidnight
            + ")";
    }
}
