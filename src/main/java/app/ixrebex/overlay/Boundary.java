/*
 * Immutable value holding an id, a zone name and a west/south/east/north box of doubles, with
 * value-based equals, hashCode and toString. equals compares the id, compares the zone with a
 * null-tolerant check, and compares each edge with Double.compare. hashCode folds the fields in
 * the same order with a multiplier of 31.
 */
package app.ixrebex.overlay;

import kotlin.jvm.internal.Intrinsics;

public final class Boundary {
    public final int boundaryId;
    public final String zone;
    public final double west;
    public final double south;
    public final double east;
    public final double north;

    public Boundary(int boundaryId, String zone, double west, double south, double east, double north) {
        this.boundaryId = boundaryId;
        this.zone = zone;
        this.west = west;
        this.south = south;
        this.east = east;
        this.north = north;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Boundary) {
                Boundary other_boundary = (Boundary) other;
                // Double.compare rather than == makes NaN edges equal one another and treats 0.0
                // and -0.0 as different, which matches Double.hashCode and keeps equal objects
                // hashing alike.
                if (boundaryId == other_boundary.boundaryId && Intrinsics.areEqual(zone, other_boundary.zone) && Double.compare(west, other_boundary.west) == 0 && Double.compare(south, other_boundary.south) == 0 && Double.compare(east, other_boundary.east) == 0 && Double.compare(north, other_boundary.north) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int idHash = Integer.hashCode(boundaryId) * 31;
        // The id term and the zone are combined by A1.u_2.j before the edges are added, so any
        // field added to equals must also be folded in here.
        int zoneHash = A1.u_2.j(zone, idHash, 31);
        int westHash = (Double.hashCode(west) + zoneHash) * 31;
        int southHash = (Double.hashCode(south) + westHash) * 31;
        int eastHash = (Double.hashCode(east) + southHash) * 31;
        return Double.hashCode(north) + eastHash;
    }

    @Override
    public final String toString() {
        return "Boundary(id=" + boundaryId + ", zone=" + zone + ", west=" + west + ", south=" + south + ", east=" + east + ", north=" + north + ")";
    }
}
