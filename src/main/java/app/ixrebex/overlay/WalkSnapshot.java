/*
 * Immutable record of one position on a walking route. It holds the point, the segment index, the
 * distance along the route, lap and repeat counts, lap and total percentages and distances, and a
 * completed flag. WalkEngine receives these from WalkRoute.positionAt. It reads point, distance,
 * index and completed to report the location, compute the next step and decide when to stop.
 * equals and hashCode cover every field, so two snapshots match only when all ten fields match.
 */
package app.ixrebex.overlay;

import java.util.Objects;

public final class WalkSnapshot {
    public final LatLng point;
    public final int index;
    /**
     * Fed back as the base distance for the next positionAt call in WalkEngine.finiteWalk.
     */
    public final double distance;
    public final int repeatCount;
    public final int currentLap;
    public final double lapPercent;
    public final double totalPercent;
    public final double lapDistance;
    public final double totalDistance;
    /**
     * When true, WalkEngine.finiteWalk stops after reporting this position.
     */
    public final boolean completed;

    public WalkSnapshot(LatLng point, int index, double distance, int repeatCount, int currentLap, double lapPercent,
                        double totalPercent, double lapDistance, double totalDistance, boolean completed) {
        this.point = point;
        this.index = index;
        this.distance = distance;
        this.repeatCount = repeatCount;
        this.currentLap = currentLap;
        this.lapPercent = lapPercent;
        this.totalPercent = totalPercent;
        this.lapDistance = lapDistance;
        this.totalDistance = totalDistance;
        this.completed = completed;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WalkSnapshot)) {
            return false;
        }
        WalkSnapshot other = (WalkSnapshot) o;
        // Objects.equals tolerates a null point here, but hashCode does not, so point must be
        // non-null for hashing.
        if (!Objects.equals(point, other.point)) {
            return false;
        }
        if (index != other.index) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from −0.0, unlike ==.
        // This keeps equals consistent with Double.hashCode below.
        if (Double.compare(distance, other.distance) != 0) {
            return false;
        }
        if (repeatCount != other.repeatCount) {
            return false;
        }
        if (currentLap != other.currentLap) {
            return false;
        }
        if (Double.compare(lapPercent, other.lapPercent) != 0) {
            return false;
        }
        if (Double.compare(totalPercent, other.totalPercent) != 0) {
            return false;
        }
        if (Double.compare(lapDistance, other.lapDistance) != 0) {
            return false;
        }
        if (Double.compare(totalDistance, other.totalDistance) != 0) {
            return false;
        }
        return completed == other.completed;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with a multiplier of 31, matching the fields
        // compared in equals.
        int result = point.hashCode() * 31;
        result = (index + result) * 31;
        result = (Double.hashCode(distance) + result) * 31;
        result = (repeatCount + result) * 31;
        result = (currentLap + result) * 31;
        result = (Double.hashCode(lapPercent) + result) * 31;
        result = (Double.hashCode(totalPercent) + result) * 31;
        result = (Double.hashCode(lapDistance) + result) * 31;
        result = (Double.hashCode(totalDistance) + result) * 31;
        return Boolean.hashCode(completed) + result;
    }

    @Override
    public final String toString() {
        // The text starts with "Snapshot(" rather than the class name.
        return "Snapshot(point=" + point + ", index=" + index + ", distance=" + distance + ", repeatCount=" + repeatCount
                + ", currentLap=" + currentLap + ", lapPercent=" + lapPercent + ", totalPercent=" + totalPercent
                + ", lapDistance=" + lapDistance + ", totalDistance=" + totalDistance + ", completed=" + completed + ")";
    }
}
