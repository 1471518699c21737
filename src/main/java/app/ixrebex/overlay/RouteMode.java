package app.ixrebex.overlay;

public enum RouteMode {
  GUIDED,
  TARGET_CACHE,
  HOME_HANDOFF;

  public static final TimeZoneUtils helper = new TimeZoneUtils();
  /**
   * RouteFlowService starts in this mode before anything changes it.
   */
  public static final RouteMode defaultMode = RouteMode.GUIDED;
}
