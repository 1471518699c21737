package holders;

import parsing.JsonReader;

/** Carries a GeoJSON reader, with the caller's two settings, to the geometry importer. */
public final class ValueHolder {
    public final int flags;
    public final boolean option;
    public JsonReader value;

    public ValueHolder(int flags, boolean option) {
        this.flags = flags;
        this.option = option;
    }
}
