package text;

/** Kotlin's CharSequence.trim(). */
public final class StringTransforms {
	private StringTransforms() {}

	public static CharSequence trim(String s) { return kotlin.text.StringsKt.trim((CharSequence) s); }
}
