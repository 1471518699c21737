/*
 * Holds a city's name, label and hotspot list in final fields, with equals, hashCode and toString
 * all built from those three, so instances with equal fields are interchangeable as map keys.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;

public final class CityData {
    public final String name;
    public final String label;
    public final ArrayList hotspots;

    public CityData(String name, String label, ArrayList hotspots) {
        this.name = name;
        this.label = label;
        this.hotspots = hotspots;
    }

    /**
     * A null field in this instance makes equals throw NullPointerException.
     */
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CityData)) return false;
        CityData that = (CityData) other;
        return this.name.equals(that.name) && this.label.equals(that.label) && this.hotspots.equals(that.hotspots);
    }

    public final int hashCode() {
        return this.hotspots.hashCode() + A1.u_2.j(this.label, this.name.hashCode() * 31, 31);
    }

    public final String toString() {
        return "CityData(name=" + this.name + ", label=" + this.label + ", hotspots=" + this.hotspots + ")";
    }
}
