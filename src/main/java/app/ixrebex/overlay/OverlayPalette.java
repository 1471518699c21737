/*
 * Holds an immutable set of fifteen colour ints for the overlay, which UiTheme.paletteFor builds
 * once per theme from Color.rgb and Color.argb values. Equality compares the fields one by one in
 * declaration order, and the hash and text form cover the same fields, so two palettes with
 * identical colours are interchangeable as map or set keys.
 */
package app.ixrebex.overlay;

public final class OverlayPalette {
  public final int surface;
  public final int surfaceSubtle;
  public final int surfacePressed;
  public final int outline;
  public final int textPrimary;
  public final int textSecondary;
  public final int textTertiary;
  /**
   * In every palette UiTheme builds, primary and joystickKnob receive the same accent colour.
   */
  public final int primary;
  public final int onPrimary;
  public final int warning;
  public final int success;
  public final int danger;
  /**
   * This is the only field that UiTheme gives a partial alpha: 42, 28 or 38 out of 255 through
   * Color.argb, against 255 for every other colour.
   */
  public final int dangerSurface;
  /**
   * In all three UiTheme palettes, joystickPad repeats the surfaceSubtle colour.
   */
  public final int joystickPad;
  public final int joystickKnob;

  public OverlayPalette(
      int surface,
      int surfaceSubtle,
      int surfacePressed,
      int outline,
      int textPrimary,
      int textSecondary,
      int textTertiary,
      int primary,
      int onPrimary,
      int warning,
      int success,
      int danger,
      int dangerSurface,
      int joystickPad,
      int joystickKnob) {
    this.surface = surface;
    this.surfaceSubtle = surfaceSubtle;
    this.surfacePressed = surfacePressed;
    this.outline = outline;
    this.textPrimary = textPrimary;
    this.textSecondary = textSecondary;
    this.textTertiary = textTertiary;
    this.primary = primary;
    this.onPrimary = onPrimary;
    this.warning = warning;
    this.success = success;
    this.danger = danger;
    this.dangerSurface = dangerSurface;
    this.joystickPad = joystickPad;
    this.joystickKnob = joystickKnob;
  }

  @Override
  public final boolean equals(Object obj) {
    // The identity check returns early; the instanceof test below also rejects null.
    if (this == obj) return true;
    if (!(obj instanceof OverlayPalette)) return false;
    OverlayPalette other = (OverlayPalette) obj;
    // Compares fields as plain ints in declaration order and returns false at the first
    // difference.
    if (this.surface != other.surface) return false;
    if (this.surfaceSubtle != other.surfaceSubtle) return false;
    if (this.surfacePressed != other.surfacePressed) return false;
    if (this.outline != other.outline) return false;
    if (this.textPrimary != other.textPrimary) return false;
    if (this.textSecondary != other.textSecondary) return false;
    if (this.textTertiary != other.textTertiary) return false;
    if (this.primary != other.primary) return false;
    if (this.onPrimary != other.onPrimary) return false;
    if (this.warning != other.warning) return false;
    if (this.success != other.success) return false;
    if (this.danger != other.danger) return false;
    if (this.dangerSurface != other.dangerSurface) return false;
    if (this.joystickPad != other.joystickPad) return false;
    return this.joystickKnob == other.joystickKnob;
  }

  @Override
  public final int hashCode() {
    // Starts from surface times 31, threads the running value through hashStep once for each
    // middle field with multiplier 31, and finally adds joystickKnob without multiplying. All
    // fifteen fields that equals compares are fed in, so equal palettes give equal hashes.
    int result = Integer.hashCode(surface) * 31;
    result = support.StringFormat.hashStep(surfaceSubtle, result, 31);
    result = support.StringFormat.hashStep(surfacePressed, result, 31);
    result = support.StringFormat.hashStep(outline, result, 31);
    result = support.StringFormat.hashStep(textPrimary, result, 31);
    result = support.StringFormat.hashStep(textSecondary, result, 31);
    result = support.StringFormat.hashStep(textTertiary, result, 31);
    result = support.StringFormat.hashStep(primary, result, 31);
    result = support.StringFormat.hashStep(onPrimary, result, 31);
    result = support.StringFormat.hashStep(warning, result, 31);
    result = support.StringFormat.hashStep(success, result, 31);
    result = support.StringFormat.hashStep(danger, result, 31);
    result = support.StringFormat.hashStep(dangerSurface, result, 31);
    result = support.StringFormat.hashStep(joystickPad, result, 31);
    result = result + Integer.hashCode(joystickKnob);
    return result;
  }

  @Override
  public final String toString() {
    // Produces OverlayPalette(surface=…, …, joystickKnob=…) with each colour printed as a signed
    // decimal int. Opaque colours have their top bit set, so they print as negative numbers;
    // opaque white, for example, appears as -1.
    StringBuilder sb = new StringBuilder("OverlayPalette(surface=");
    sb.append(surface);
    sb.append(", surfaceSubtle=");
    sb.append(surfaceSubtle);
    sb.append(", surfacePressed=");
    sb.append(surfacePressed);
    sb.append(", outline=");
    sb.append(outline);
    sb.append(", textPrimary=");
    sb.append(textPrimary);
    sb.append(", textSecondary=");
    sb.append(textSecondary);
    sb.append(", textTertiary=");
    sb.append(textTertiary);
    sb.append(", primary=");
    sb.append(primary);
    sb.append(", onPrimary=");
    sb.append(onPrimary);
    sb.append(", warning=");
    sb.append(warning);
    sb.append(", success=");
    sb.append(success);
    sb.append(", danger=");
    sb.append(danger);
    sb.append(", dangerSurface=");
    sb.append(dangerSurface);
    sb.append(", joystickPad=");
    sb.append(joystickPad);
    sb.append(", joystickKnob=");
    // The last value and the closing parenthesis are passed to appendClose together.
    return support.StringFormat.appendClose(sb, joystickKnob, ")");
  }
}
