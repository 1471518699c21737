/*
 * Keeps a JSON object as a map from keys to app values, with nested objects and arrays held as
 * JsonObject and JsonArray. Text is parsed by org.json first and then copied into the map with
 * fromOrg. toString reverses this with toOrg and lets org.json write the text. Typed getters
 * convert through toNumber and toBoolean. The get methods throw IllegalArgumentException when a
 * value is absent or cannot be converted, while the opt methods fall back instead. JSON null is
 * kept as the shared JSONObject.NULL sentinel, not as a Java null.
 */
package json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's JSON object: values kept in a map, parsed and written by Android's org.json. */
public class JsonObject {
    /**
     * Both names hold org.json's null sentinel. Compare with ==, since fromOrg keeps that same
     * object.
     */
    public static final Object JSON_NULL = JSONObject.NULL;
    public static final Object NULL = JSONObject.NULL;

    /**
     * map and fields are one map. The public constructors use a LinkedHashMap, so keys keep
     * insertion order.
     */
    public final HashMap<String, Object> map;
    public final HashMap<String, Object> fields;

    public JsonObject() {
        this(new LinkedHashMap<>());
    }

    public JsonObject(String json) {
        this();
        try {
            copy(new JSONObject(json), map);
        } catch (JSONException e) {
            throw failure(e);
        }
    }

    /** A view sharing another object's map. */
    protected JsonObject(HashMap<String, Object> map) {
        this.map = map;
        this.fields = map;
    }

    public static String quote(String text) {
        return JSONObject.quote(text);
    }

    public Object get(String key) {
        Object value = map.get(key);
        // A key holding JSON null passes this check and returns the NULL sentinel.
        if (value == null) throw new IllegalArgumentException("No value for " + key);
        return value;
    }

    public Object opt(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        return String.valueOf(get(key));
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String fallback) {
        Object value = map.get(key);
        // A JSON null is treated like a missing key. Other values are turned into text, so 5 gives
        // "5".
        return value == null || value == NULL ? fallback : String.valueOf(value);
    }

    public double getDouble(String key) {
        return number(key, get(key), "double").doubleValue();
    }

    public double optDouble(String key, double fallback) {
        Number value = toNumber(map.get(key));
        return value == null ? fallback : value.doubleValue();
    }

    public int getInt(String key) {
        // Numbers are narrowed by intValue, so a stored 3.9 or the string "3.9" gives 3.
        return number(key, get(key), "int").intValue();
    }

    /**
     * Takes the fallback first and the key second, unlike the other opt getters.
     */
    public int optInt(int fallback, String key) {
        Number value = toNumber(map.get(key));
        return value == null ? fallback : value.intValue();
    }

    public long optLong(String key, long fallback) {
        Number value = toNumber(map.get(key));
        return value == null ? fallback : value.longValue();
    }

    public boolean getBoolean(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        Boolean value = toBoolean(map.get(key));
        return value == null ? fallback : value;
    }

    public JsonObject getObject(String key) {
        Object value = get(key);
        if (value instanceof JsonObject) return (JsonObject) value;
        throw mismatch(key, value, "JsonObject");
    }

    public JsonObject getJsonObject(String key) {
        return optJsonObject(key);
    }

    public JsonObject optObject(String key) {
        return optJsonObject(key);
    }

    public JsonObject optJsonObject(String key) {
        Object value = map.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getArray(String key) {
        Object value = get(key);
        if (value instanceof JsonArray) return (JsonArray) value;
        throw mismatch(key, value, "JsonArray");
    }

    public JsonArray getJsonArray(String key) {
        return optJsonArray(key);
    }

    public JsonArray optArray(String key) {
        return optJsonArray(key);
    }

    public JsonArray optJsonArray(String key) {
        Object value = map.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    /** Stores value under key; a null value removes the key. */
    public void put(Object value, String key) {
        if (key == null) throw new NullPointerException("key == null");
        // Removing the key on null keeps Java nulls out of the map, and get relies on that: a null
        // lookup means absent.
        if (value == null) map.remove(key);
        else map.put(key, value);
    }

    /**
     * putValue and putString keep put's value-then-key order; putBoolean takes the key first.
     */
    public void putValue(Object value, String key) {
        put(value, key);
    }

    public void putString(String value, String key) {
        put(value, key);
    }

    public void putBoolean(String key, boolean value) {
        put(value, key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    @Override
    public String toString() {
        try {
            return toOrg(this).toString();
        } catch (JSONException e) {
            throw failure(e);
        }
    }

    private static void copy(JSONObject source, HashMap<String, Object> target) {
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each value is converted recursively, so nested objects and arrays become app types.
            target.put(key, fromOrg(source.opt(key)));
        }
    }

    /** org.json values to the app's types, nested objects and arrays included. */
    static Object fromOrg(Object value) {
        if (value instanceof JSONObject) {
            JsonObject target = new JsonObject();
            copy((JSONObject) value, target.map);
            return target;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JsonArray target = new JsonArray();
            for (int i = 0; i < source.length(); i++) target.values.add(fromOrg(source.opt(i)));
            return target;
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned as they are; only containers
        // are rebuilt.
        return value;
    }

    /** The app's values to org.json's, which checks numbers and writes the text. */
    static Object toOrg(Object value) throws JSONException {
        if (value instanceof JsonObject) {
            JSONObject target = new JSONObject();
            // Entries are written in the map's iteration order. org.json rejects a non-finite
            // double such as NaN, and toString turns that error into IllegalArgumentException.
            for (Map.Entry<String, Object> entry : ((JsonObject) value).map.entrySet()) {
                target.put(entry.getKey(), toOrg(entry.getValue()));
            }
            return target;
        }
        if (value instanceof JsonArray) {
            JSONArray target = new JSONArray();
            // Putting at the current length appends, so items keep their list order.
            for (Object item : ((JsonArray) value).values) target.put(target.length(), toOrg(item));
            return target;
        }
        return value;
    }

    protected static Number toNumber(Object value) {
        if (value instanceof Number) return (Number) value;
        if (value instanceof String) {
            try {
                // Double.valueOf accepts decimal and exponent text, so "1e3" gives 1000.0. Text it
                // rejects counts as not a number.
                return Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    protected static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (!(value instanceof String)) return null;
        // Case is ignored, so "TRUE" is true. Any other text, such as "yes" or "1", gives null,
        // and the caller then uses its fallback.
        if ("true".equalsIgnoreCase((String) value)) return true;
        if ("false".equalsIgnoreCase((String) value)) return false;
        return null;
    }

    /**
     * where is a key or an index and appears only in the error message.
     */
    static Number number(Object where, Object value, String type) {
        Number number = toNumber(value);
        if (number == null) throw mismatch(where, value, type);
        return number;
    }

    protected static RuntimeException mismatch(Object where, Object value, String type) {
        // For example, the string abc under key n, read as int, gives: Value abc at n of type
        // java.lang.String cannot be converted to int.
        return new IllegalArgumentException("Value " + value + " at " + where + " of type "
                + (value == null ? null : value.getClass().getName()) + " cannot be converted to " + type);
    }

    static RuntimeException failure(JSONException e) {
        // Keeps org.json's message and carries the original exception as the cause.
        return new IllegalArgumentException(e.getMessage(), e);
    }
}
