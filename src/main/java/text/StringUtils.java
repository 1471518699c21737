/*
 * Forwards to Kotlin's StringsKt, except isEmpty, which uses String.isEmpty.
 */
package text;

/** Kotlin's string tests and String.repeat(n) (count first) under the names the app calls. */
public final class StringUtils {
	private StringUtils() {}

	/**
	 * True for an empty or whitespace-only sequence.
	 */
	public static boolean isBlank(CharSequence s) { return kotlin.text.StringsKt.isBlank(s); }

	/**
	 * A null argument throws NullPointerException here.
	 */
	public static boolean isEmpty(String s) { return s.isEmpty(); }

	/**
	 * Always case-sensitive; use containsText to choose.
	 */
	public static boolean contains(String s, String other) { return kotlin.text.StringsKt.contains(s, other, false); }

	public static boolean containsText(String s, String other, boolean ignoreCase) { return kotlin.text.StringsKt.contains(s, other, ignoreCase); }

	public static boolean startsWith(String s, String prefix, boolean ignoreCase) { return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase); }

	/**
	 * Example: repeat(3, "ab") gives "ababab"; a negative n throws IllegalArgumentException.
	 */
	public static String repeat(int n, String s) { return kotlin.text.StringsKt.repeat(s, n); }
}
