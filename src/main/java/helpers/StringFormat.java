package helpers;

import json.JsonObject;

/** The app's JSON-result, toString and hashCode helpers. */
public final class StringFormat {
	private StringFormat() {}

	public static JsonObject jsonOf(String flagKey, boolean flag, String key, String value) {
		return format.StringFormat.jsonOf(flagKey, flag, key, value);
	}

	public static String append(StringBuilder sb, String value, String close) { return sb.append(value).append(close).toString(); }

	/** One step of a 31-based hash: (result + value's hash, 0 for null) * multiplier. */
	public static int combineHash(String value, int result, int multiplier) { return (result + (value == null ? 0 : value.hashCode())) * multiplier; }
}
