package text;

import java.util.List;

/** Kotlin's StringsKt under the names the app calls; take and takeLast take the count first. */
public final class StringsKt {
	private StringsKt() {}

	public static List<String> split(String s, String[] delimiters) { return kotlin.text.StringsKt.split(s, delimiters, false, 0); }

	public static String take(int n, String s) { return kotlin.text.StringsKt.take(s, n); }

	public static String takeLast(int n, String s) { return kotlin.text.StringsKt.takeLast(s, n); }

	public static CharSequence trim(String s) { return kotlin.text.StringsKt.trim((CharSequence) s); }

	public static String trimEnd(String s, char c) { return kotlin.text.StringsKt.trimEnd(s, c); }
}
