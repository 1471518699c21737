package app.util.json;

import java.util.HashMap;

import json.JsonObject;

/** json.JsonObject as its JsonRecord callers use it: getObject and getDouble give null or the default when absent. */
public class JsonRecord extends JsonObject {
    private JsonRecord(HashMap<String, Object> shared) {
        super(shared);
    }

    @Override
    public JsonRecord getObject(String key) {
        JsonObject value = optJsonObject(key);
        return value == null ? null : value instanceof JsonRecord ? (JsonRecord) value : new JsonRecord(value.map);
    }

    public double getDouble(String key, double fallback) {
        return optDouble(key, fallback);
    }
}
