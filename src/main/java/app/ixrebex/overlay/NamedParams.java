/*
 * Pairs a name with an insertion-ordered map of values, storing the given map reference as is.
 */
package app.ixrebex.overlay;

import java.util.LinkedHashMap;

public final class NamedParams {
    public final String name;
    public final LinkedHashMap values;

    public NamedParams(String name, LinkedHashMap values) {
        this.name = name;
        this.values = values;
    }
}
