package util;

import json.JsonObject;

/** Builds a two-entry JSON object: a boolean under key1 and a string under key2. */
public final class JsonHelper {
    private JsonHelper() {
    }

    public static JsonObject objectOf(String key1, boolean value1, String key2, String value2) {
        return format.StringFormat.jsonOf(key1, value1, key2, value2);
    }
}
