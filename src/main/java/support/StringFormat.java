package support;

/** Small string and hash helpers the app's generated equals/hashCode/toString and messages call. */
public final class StringFormat {
	private StringFormat() {}

	/** One step of a 31-based hash: (result + value's hash) * multiplier. */
	public static int hashStep(int value, int result, int multiplier) { return (result + Integer.hashCode(value)) * multiplier; }

	public static String appendClose(StringBuilder sb, int value, String close) { return sb.append(value).append(close).toString(); }

	public static String concatInt(String prefix, int value, String suffix) { return prefix + value + suffix; }

	public static String withPrefix(int value, String prefix) { return prefix + value; }
}
