/*
 * Immutable snapshot of activation state: whether it is active, the whole seconds remaining and
 * whether a restore failed. equals, hashCode and toString are value-based, so two snapshots are
 * equal only when all three fields match.
 */
package app.ixrebex.overlay;

public final class Status {
    public final boolean active;
    public final int remainingSeconds;
    public final boolean restoreFailed;

    /**
     * The constructor order is remainingSeconds, active, restoreFailed, which differs from the
     * field order. ActivationTimer.statusAt passes seconds first.
     */
    public Status(int remainingSeconds, boolean active, boolean restoreFailed) {
        this.active = active;
        this.remainingSeconds = remainingSeconds;
        this.restoreFailed = restoreFailed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Status) {
                Status status = (Status) other;
                if (this.active == status.active && this.remainingSeconds == status.remainingSeconds && this.restoreFailed == status.restoreFailed) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds active, then remainingSeconds through A1.u_2.h with a multiplier of 31, and adds
        // restoreFailed last.
        return Boolean.hashCode(this.restoreFailed) + A1.u_2.h(this.remainingSeconds, Boolean.hashCode(this.active) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Status(active=" + this.active + ", remainingSeconds=" + this.remainingSeconds + ", restoreFailed=" + this.restoreFailed + ")";
    }
}
