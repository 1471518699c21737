/*
 * Immutable record of one outcome: a success flag, an optional error, city and zone fields, lists
 * of points and hotspot names, a center coordinate and integer totals. The constructor takes a bit
 * mask that swaps selected arguments for defaults. equals, hashCode and toString all cover every
 * one of the twelve fields.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;
import java.util.List;

public final class Result {
    public final boolean success;
    public final String error;
    public final String city;
    public final String zone;
    public final String zoneLabel;
    /**
     * Raw List. equals and hashCode call its methods directly, so it must be non-null.
     */
    public final List points;
    public final double centerLat;
    public final double centerLng;
    public final int totalDistanceM;
    public final List hotspotNames;
    public final int keptHotspots;
    public final int totalHotspots;

    /**
     * Each mask bit replaces one argument: 2 error, 4 city, 8 zone, 16 zoneLabel, 32 points, 64
     * centerLat, 128 centerLng, 256 totalDistanceM, 512 hotspotNames, 1024 keptHotspots, 2048
     * totalHotspots. Bit 1 is not read, so success always comes from its argument. Example: mask 6
     * sets error and city to null.
     */
    public Result(boolean success, String error, String city, String zone, String zoneLabel, ArrayList points, double centerLat, double centerLng, int totalDistanceM, ArrayList hotspotNames, int keptHotspots, int totalHotspots, int mask) {
        // b1.t_2.a is used for both lists when their bits are set, so points and hotspotNames can
        // end up as the same object.
        List emptyList = b1.t_2.a;
        error = (mask & 2) != 0 ? null : error;
        city = (mask & 4) != 0 ? null : city;
        zone = (mask & 8) != 0 ? null : zone;
        zoneLabel = (mask & 16) != 0 ? null : zoneLabel;
        List pointList = (mask & 32) != 0 ? emptyList : points;
        centerLat = (mask & 64) != 0 ? (double) 0 : centerLat;
        // This test and the one for totalHotspots are written inverted, but each still takes the
        // argument when its bit is clear.
        centerLng = (mask & 128) == 0 ? centerLng : (double) 0;
        totalDistanceM = (mask & 256) != 0 ? 0 : totalDistanceM;
        List nameList = (mask & 512) != 0 ? emptyList : hotspotNames;
        keptHotspots = (mask & 1024) != 0 ? 0 : keptHotspots;
        totalHotspots = (mask & 2048) == 0 ? totalHotspots : 0;
        this.success = success;
        this.error = error;
        this.city = city;
        this.zone = zone;
        this.zoneLabel = zoneLabel;
        this.points = pointList;
        this.centerLat = centerLat;
        this.centerLng = centerLng;
        this.totalDistanceM = totalDistanceM;
        this.hotspotNames = nameList;
        this.keptHotspots = keptHotspots;
        this.totalHotspots = totalHotspots;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Result)) {
            return false;
        }
        Result result = (Result) obj;
        // The string fields are compared null-safely, and the two lists through their own equals.
        return this.success == result.success && kotlin.jvm.internal.Intrinsics.areEqual(this.error, result.error) && kotlin.jvm.internal.Intrinsics.areEqual(this.city, result.city) && kotlin.jvm.internal.Intrinsics.areEqual(this.zone, result.zone) && kotlin.jvm.internal.Intrinsics.areEqual(this.zoneLabel, result.zoneLabel) && this.points.equals(result.points) && Double.compare(this.centerLat, result.centerLat) == 0 && Double.compare(this.centerLng, result.centerLng) == 0 && this.totalDistanceM == result.totalDistanceM && this.hotspotNames.equals(result.hotspotNames) && this.keptHotspots == result.keptHotspots && this.totalHotspots == result.totalHotspots;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a multiplier of 31 in declaration order, matching the
        // fields compared in equals. A null string contributes 0.
        int hashCode = Boolean.hashCode(this.success) * 31;
        String error = this.error;
        int hashCode2 = (hashCode + (error == null ? 0 : error.hashCode())) * 31;
        String city = this.city;
        int hashCode3 = (hashCode2 + (city == null ? 0 : city.hashCode())) * 31;
        String zone = this.zone;
        int hashCode4 = (hashCode3 + (zone == null ? 0 : zone.hashCode())) * 31;
        String zoneLabel = this.zoneLabel;
        int hashCode5 = (hashCode4 + (zoneLabel != null ? zoneLabel.hashCode() : 0)) * 31;
        int hashCode6 = (this.points.hashCode() + hashCode5) * 31;
        int hashCode7 = (Double.hashCode(this.centerLat) + hashCode6) * 31;
        int hashCode8 = (Double.hashCode(this.centerLng) + hashCode7) * 31;
        // The int fields totalDistanceM and keptHotspots are folded in through A1.u_2.h rather
        // than inline.
        int hashCode9 = A1.u_2.h(this.totalDistanceM, hashCode8, 31);
        int hashCode10 = (this.hotspotNames.hashCode() + hashCode9) * 31;
        int hashCode11 = A1.u_2.h(this.keptHotspots, hashCode10, 31);
        return Integer.hashCode(this.totalHotspots) + hashCode11;
    }

    @Override
    public final String toString() {
        boolean success = this.success;
        String error = this.error;
        String city = this.city;
        String zone = this.zone;
        String zoneLabel = this.zoneLabel;
        List points = this.points;
        double centerLat = this.centerLat;
        double centerLng = this.centerLng;
        int totalDistanceM = this.totalDistanceM;
        List hotspotNames = this.hotspotNames;
        int keptHotspots = this.keptHotspots;
        int totalHotspots = this.totalHotspots;
        StringBuilder sb = new StringBuilder("Result(success=");
        sb.append(success);
        sb.append(", error=");
        sb.append(error);
        sb.append(", city=");
        sb.append(city);
        sb.append(", zone=");
        sb.append(zone);
        sb.append(", zoneLabel=");
        sb.append(zoneLabel);
        sb.append(", points=");
        sb.append(points);
        sb.append(", centerLat=");
        sb.append(centerLat);
        sb.append(", centerLng=");
        sb.append(centerLng);
        sb.append(", totalDistanceM=");
        sb.append(totalDistanceM);
        sb.append(", hotspotNames=");
        sb.append(hotspotNames);
        sb.append(", keptHotspots=");
        sb.append(keptHotspots);
        sb.append(", totalHotspots=");
        // The last field and the closing parenthesis are added through A1.u_2.s, which returns the
        // finished string.
        return A1.u_2.s(sb, totalHotspots, ")");
    }
}
