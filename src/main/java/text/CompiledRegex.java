package text;

import java.util.regex.Pattern;

import kotlin.text.Regex;

/** kotlin.text.Regex, with its java.util.regex Pattern as a field. */
public final class CompiledRegex {
	private final Regex regex;
	public final Pattern pattern;

	public CompiledRegex(String pattern) {
		regex = new Regex(pattern);
		this.pattern = regex.toPattern();
	}

	/** Whether the whole input matches. */
	public boolean matches(String input) { return regex.matches(input); }
}
