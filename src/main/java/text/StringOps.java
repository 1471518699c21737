package text;

/** Kotlin's String.take(n) (count first) and CharSequence.trim(). */
public final class StringOps {
	private StringOps() {}

	public static String take(int n, String s) { return kotlin.text.StringsKt.take(s, n); }

	public static CharSequence trim(String s) { return kotlin.text.StringsKt.trim((CharSequence) s); }
}
