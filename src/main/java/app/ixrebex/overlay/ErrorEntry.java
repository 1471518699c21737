package app.ixrebex.overlay;

import java.util.Map;

/** One entry of the error catalog: its public code and its message per language. */
public final class ErrorEntry {
	public final String publicCode;
	public final Map<String, String> messages;

	public ErrorEntry(String publicCode, Map<String, String> messages) {
		this.publicCode = publicCode;
		this.messages = messages;
	}
}
