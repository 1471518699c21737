/*
 * Exposes a JsonObject through short accessors, each forwarding to the inherited JsonObject method
 * of the same role. Field a is assigned the superclass's map after construction, so it holds the
 * same HashMap reference that JsonObject reads and writes. of() turns any JsonObject into a c_2
 * without changing its map, and the object and array getters pass their results through of() and
 * a_2.of in the same way, so chained reads keep the short names.
 */
package G1;

import java.util.HashMap;
import java.util.Iterator;

import json.JsonObject;

/** json.JsonObject under the short member names its G1 callers use. */
public class c_2 extends JsonObject {
    public static final Object b = JSON_NULL;

    public final HashMap<String, Object> a;

    public c_2() {
        a = map;
    }

    public c_2(String json) {
        super(json);
        a = map;
    }

    private c_2(HashMap<String, Object> shared) {
        super(shared);
        a = map;
    }

    /** The object itself when it is a c_2, else a c_2 sharing its map. */
    public static c_2 of(JsonObject object) {
        // A null object yields null through the cast, so callers of h, q and of must still check
        // for null.
        return object == null || object instanceof c_2 ? (c_2) object : new c_2(object.map);
    }

    public static String y(String text) {
        return quote(text);
    }

    public final Object A(String key) {
        return remove(key);
    }

    public final Object a(String key) {
        return get(key);
    }

    public final boolean d(String key) {
        Object value = get(key);
        Boolean result = toBoolean(value);
        // Unlike the other getters, d converts the value itself: when toBoolean gives null for
        // what the key holds, mismatch builds the exception that names the key, the value and the
        // expected type "boolean".
        if (result == null) throw mismatch(key, value, "boolean");
        return result;
    }

    public final double e(String key) {
        return getDouble(key);
    }

    public final int f(String key) {
        return getInt(key);
    }

    public final a_2 g(String key) {
        return a_2.of(getArray(key));
    }

    public final c_2 h(String key) {
        return of(getObject(key));
    }

    public final String i(String key) {
        return getString(key);
    }

    public final Iterator<String> k() {
        return keys();
    }

    public final Object l(String key) {
        return opt(key);
    }

    public final boolean m(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    /**
     * The fallback comes before the key, matching the argument order of optInt.
     */
    public final int o(int fallback, String key) {
        return optInt(fallback, key);
    }

    public final a_2 p(String key) {
        return a_2.of(optJsonArray(key));
    }

    public final c_2 q(String key) {
        return of(optJsonObject(key));
    }

    public final long r(String key, long fallback) {
        return optLong(key, fallback);
    }

    public final String t(String key, String fallback) {
        return optString(key, fallback);
    }

    /**
     * The value comes before the key, matching the argument order of put.
     */
    public final void v(Object value, String key) {
        put(value, key);
    }

    public final void w(String key, boolean value) {
        putBoolean(key, value);
    }
}
