package app.ixrebex.overlay;

/** The listener ActivationTimer keeps for its activation window. */
public interface ActivationListener {
}
