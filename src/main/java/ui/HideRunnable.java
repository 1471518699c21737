package ui;

import app.ixrebex.overlay.IdleOverlay;

/** Hides the idle overlay when it runs (IdleOverlay.hide() drops it from the handler first). */
public final class HideRunnable implements Runnable {
	private final IdleOverlay overlay;

	public HideRunnable(IdleOverlay overlay, int kind) { this.overlay = overlay; }

	@Override
	public void run() { overlay.hide(); }
}
