/*
 * Holds one walk's state as an immutable value: the route points as a JSON string, speed, the
 * loop, reverse and pause flags, the current index, a label, a timestamp, a repeat count and an
 * optional distance. equals, hashCode and toString cover all ten fields, so two sessions are equal
 * only when every field matches.
 */
package app.ixrebex.overlay;

import kotlin.jvm.internal.Intrinsics;

public final class WalkSession {

    public final String pointsJson;

    public final double speedMps;

    public final boolean loop;

    public final String label;

    public final int currentIndex;

    public final boolean reversed;

    public final boolean paused;

    public final long updatedAtMs;

    public final int repeatCount;

    /**
     * The only field whose type allows null; equals and hashCode both treat null as a value of its
     * own.
     */
    public final Double distanceMeters;

    public WalkSession(String pointsJson, double speedMps, boolean loop, String label,
                       int currentIndex, boolean reversed, boolean paused,
                       long updatedAtMs, int repeatCount, Double distanceMeters) {
        this.pointsJson = pointsJson;
        this.speedMps = speedMps;
        this.loop = loop;
        this.label = label;
        this.currentIndex = currentIndex;
        this.reversed = reversed;
        this.paused = paused;
        this.updatedAtMs = updatedAtMs;
        this.repeatCount = repeatCount;
        this.distanceMeters = distanceMeters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WalkSession)) return false;
        WalkSession other = (WalkSession) o;
        // pointsJson and label go through Intrinsics.areEqual, which accepts null on either side.
        // Speed uses Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
        return Intrinsics.areEqual(this.pointsJson, other.pointsJson) &&
               Double.compare(this.speedMps, other.speedMps) == 0 &&
               this.loop == other.loop &&
               Intrinsics.areEqual(this.label, other.label) &&
               this.currentIndex == other.currentIndex &&
               this.reversed == other.reversed &&
               this.paused == other.paused &&
               this.updatedAtMs == other.updatedAtMs &&
               this.repeatCount == other.repeatCount &&
               Intrinsics.areEqual(this.distanceMeters, other.distanceMeters);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: a field added to one must also be added to the other,
        // in the same 31-multiplier chain.
        int result = this.pointsJson.hashCode();
        result = 31 * result + Double.hashCode(this.speedMps);
        result = 31 * result + Boolean.hashCode(this.loop);
        result = 31 * result + this.label.hashCode();
        result = 31 * result + Integer.hashCode(this.currentIndex);
        result = 31 * result + Boolean.hashCode(this.reversed);
        result = 31 * result + Boolean.hashCode(this.paused);
        result = 31 * result + Long.hashCode(this.updatedAtMs);
        result = 31 * result + Integer.hashCode(this.repeatCount);
        result = 31 * result + (this.distanceMeters == null ? 0 : this.distanceMeters.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The text starts with Session, not WalkSession, and includes the whole points JSON.
        return "Session(pointsJson=" + pointsJson + ", speedMps=" + speedMps + ", loop=" + loop +
               ", label=" + label + ", currentIndex=" + currentIndex + ", reversed=" + reversed +
               ", paused=" + paused + ", updatedAtMs=" + updatedAtMs + ", repeatCount=" + repeatCount +
               ", distanceMeters=" + distanceMeters + ")";
    }
}
