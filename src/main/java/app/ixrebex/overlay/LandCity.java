/*
 * Value type for a land city: a key, a name and a list of points. equals needs all three fields to
 * match, with the list compared element by element. hashCode mixes the same three fields, so equal
 * cities hash alike. The list is stored as given. equals and hashCode dereference every field, so
 * none may be null.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;

/**
 * 一座陸地城市：穩定的 [key]、展示用 [name]，以及該城市的座標點清單。
 */
public final class LandCity {
    public final String key;
    public final String name;
    public final ArrayList points;

    public LandCity(String key, String name, ArrayList points) {
        this.key = key;
        this.name = name;
        this.points = points;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LandCity)) {
            return false;
        }
        LandCity other = (LandCity) o;
        return key.equals(other.key) && name.equals(other.name) && points.equals(other.points);
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier chain as equals' field order: key, then name, then points.
        int result = key.hashCode() * 31;
        result = (name.hashCode() + result) * 31;
        return points.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "LandCity(key=" + key + ", name=" + name + ", points=" + points + ")";
    }
}
