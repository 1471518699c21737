/*
 * Trims whitespace from both ends of a string.
 */
package text;

/** Kotlin's CharSequence.trim(). */
public final class StringEdits {
	private StringEdits() {}

	/**
	 * Whitespace is judged by Kotlin's Char.isWhitespace, and the result is a CharSequence.
	 */
	public static CharSequence trim(String s) { return kotlin.text.StringsKt.trim((CharSequence) s); }
}
