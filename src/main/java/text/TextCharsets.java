package text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets.UTF_8. */
public final class TextCharsets {
	private TextCharsets() {}

	public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;
}
