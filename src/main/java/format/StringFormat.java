package format;

import json.JsonObject;

/** Builds the app's small JSON results: {flagKey: flag, key: value}. */
public final class StringFormat {
	private StringFormat() {}

	public static JsonObject jsonOf(String flagKey, boolean flag, String key, String value) {
		JsonObject json = new JsonObject();
		json.putBoolean(flagKey, flag);
		json.put(value, key);
		return json;
	}
}
