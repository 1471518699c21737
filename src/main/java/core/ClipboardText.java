package core;

/** What the clipboard gave: its joined text (null when none) and whether it was over the size cap. */
public final class ClipboardText {
	public final String text;
	public final boolean tooLarge;

	public ClipboardText(String text, boolean tooLarge) {
		this.text = text;
		this.tooLarge = tooLarge;
	}
}
