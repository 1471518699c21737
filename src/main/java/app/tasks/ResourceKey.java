/*
 * A map key made of a Resources and an optional theme; two keys match when both parts are equal,
 * and a null theme matches only another null.
 */
package app.tasks;

import android.content.res.Resources;

import java.util.Objects;

/** The ColorStateList cache key: equal for the same resources and theme. */
public final class ResourceKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourceKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey && resources.equals(((ResourceKey) o).resources)
                && Objects.equals(theme, ((ResourceKey) o).theme);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, as hash maps require.
        return Objects.hash(resources, theme);
    }
}
