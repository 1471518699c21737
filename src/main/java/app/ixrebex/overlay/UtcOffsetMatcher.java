/*
 * Predicate over entry keys: a key with no entry in entries gives false, otherwise the entry's tz
 * value is compared with the fixed offset through bridge.isSameUtcOffset.
 */
package app.ixrebex.overlay;

import app.ixrebex.IxrebexBridge;
import app.util.json.JsonRecord;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UtcOffsetMatcher extends Lambda implements Function1 {
    public final JsonRecord entries;
    public final IxrebexBridge bridge;
    public final double offset;

    public UtcOffsetMatcher(JsonRecord entries, IxrebexBridge bridge, double offset) {
        super(1);
        this.entries = entries;
        this.bridge = bridge;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object obj) {
        JsonRecord entry = this.entries.getObject((String) obj);
        if (entry == null) {
            return Boolean.FALSE;
        }
        // An entry without tz counts as offset 0.0.
        return this.bridge.isSameUtcOffset(entry.getDouble("tz", 0.0d), this.offset);
    }
}
