/*
 * Keeps a JSON array as a list of app values, with nested objects and arrays held as JsonObject
 * and JsonArray. The string constructor parses through org.json and converts each element with
 * JsonObject.fromOrg, and toString converts back with JsonObject.toOrg. The get methods throw on
 * missing or wrongly typed values, while the opt methods return null or NaN. Parse and write
 * errors come out as IllegalArgumentException.
 */
package json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** The app's JSON array: values kept in a list, parsed and written by Android's org.json. */
public class JsonArray {
    /**
     * values, items and list are one list under three names, so a change made through one shows in
     * all.
     */
    public final ArrayList<Object> values;
    public final ArrayList<Object> items;
    public final ArrayList<Object> list;

    public JsonArray() {
        this(new ArrayList<>());
    }

    public JsonArray(String json) {
        this();
        try {
            JSONArray source = new JSONArray(json);
            // opt(i) keeps JSONObject.NULL as the element, so a JSON null stays a distinct value
            // here.
            for (int i = 0; i < source.length(); i++) values.add(JsonObject.fromOrg(source.opt(i)));
        } catch (JSONException e) {
            throw JsonObject.failure(e);
        }
    }

    /** An array over the given list, which it shares. */
    public JsonArray(ArrayList<Object> values) {
        this.values = values;
        this.items = values;
        this.list = values;
    }

    public static RuntimeException wrongValueFormat(int index, String type, Object value, Exception cause) {
        RuntimeException error = JsonObject.mismatch(index, value, type);
        error.initCause(cause);
        return error;
    }

    public void add(Object value) {
        values.add(value);
    }

    public void put(Object value) {
        add(value);
    }

    public Object get(int index) {
        Object value = opt(index);
        // A stored Java null is treated like an out-of-range index. A JSON null (JSONObject.NULL)
        // is returned as a value.
        if (value == null) throw new IndexOutOfBoundsException("Index " + index + " out of range [0.." + values.size() + ")");
        return value;
    }

    public Object opt(int index) {
        // A negative or too-large index gives null rather than throwing.
        return index < 0 || index >= values.size() ? null : values.get(index);
    }

    public String getString(int index) {
        return String.valueOf(get(index));
    }

    public double getDouble(int index) {
        return JsonObject.number(index, get(index), "double").doubleValue();
    }

    public double optDouble(int index) {
        // A numeric string also counts: "2.5" gives 2.5, while "abc" or a missing index gives NaN.
        Number value = JsonObject.toNumber(opt(index));
        return value == null ? Double.NaN : value.doubleValue();
    }

    public Number optNumber(int index) {
        return JsonObject.toNumber(opt(index));
    }

    public JsonObject getObject(int index) {
        Object value = get(index);
        if (value instanceof JsonObject) return (JsonObject) value;
        throw JsonObject.mismatch(index, value, "JsonObject");
    }

    public JsonObject getJsonObject(int index) {
        // Unlike getObject, this returns null for a missing or non-object element.
        return optJsonObject(index);
    }

    public JsonObject optObject(int index) {
        return optJsonObject(index);
    }

    public JsonObject optJsonObject(int index) {
        Object value = opt(index);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getArray(int index) {
        Object value = get(index);
        if (value instanceof JsonArray) return (JsonArray) value;
        throw JsonObject.mismatch(index, value, "JsonArray");
    }

    public JsonArray getJsonArray(int index) {
        return optJsonArray(index);
    }

    public JsonArray optArray(int index) {
        return optJsonArray(index);
    }

    public JsonArray optJsonArray(int index) {
        Object value = opt(index);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    @Override
    public String toString() {
        try {
            return JsonObject.toOrg(this).toString();
        } catch (JSONException e) {
            throw JsonObject.failure(e);
        }
    }
}
