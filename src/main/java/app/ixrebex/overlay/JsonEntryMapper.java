/*
 * One-argument mapper over string keys of the json field, with its behaviour chosen by mode. Mode
 * 0 looks the key up with q and returns null when that gives null, otherwise a Triple of the key,
 * entry.t("name", key) and the entry itself. Any other mode returns json.t(key, ""), after
 * rejecting a null key.
 */
package app.ixrebex.overlay;

import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JsonEntryMapper extends Lambda implements Function1 {
    public final int mode;
    public final G1.c_2 json;

    public JsonEntryMapper(int mode, G1.c_2 json) {
        super(1);
        this.mode = mode;
        this.json = json;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                String key = (String) obj;
                G1.c_2 entry = this.json.q(key);
                // A null result lets a caller drop keys that have no entry instead of failing.
                return entry == null ? null : new Triple(key, entry.t("name", key), entry);
            default:
                String it = (String) obj;
                // Throws at once on a null key, and the result is checked for null before it is
                // returned.
                Intrinsics.checkNotNullParameter(it, "it");
                String value = this.json.t(it, "");
                Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                return value;
        }
    }
}
