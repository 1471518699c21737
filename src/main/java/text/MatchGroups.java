package text;

import java.util.regex.Matcher;

/** Kotlin's match result over a java.util.regex Matcher that has found a match in input. */
public final class MatchGroups extends v1.d_2 {
	public final Matcher matcher;
	public final String input;

	public MatchGroups(Matcher matcher, String input) {
		super(matcher, input);
		this.matcher = matcher;
		this.input = input;
	}
}
