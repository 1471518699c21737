package app.ixrebex.overlay;

/** Marks the time-zone helper held by RouteMode.helper (TimeZoneUtils). */
public interface TimeZoneSupport {
}
