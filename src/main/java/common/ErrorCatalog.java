package common;

import app.ixrebex.overlay.ErrorEntry;

import java.util.Map;

/** The error catalog of assets/static/error-catalog.json: each internal code to its entry, in file order. */
public final class ErrorCatalog {
	public final Map<String, ErrorEntry> entries;

	/** The int is the shape tag the app passes; it selects nothing here. */
	public ErrorCatalog(Map<String, ErrorEntry> entries, int shape) {
		this.entries = entries;
	}
}
