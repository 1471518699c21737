package app.ixrebex.carousel;

/** Material's carousel keyline (KeylineState.Keyline, package-private there). */
final class Keyline {
}
