/*
 * Lists the phases of the route flow; FlowStatus.ACTIVE_PHASES names the subset treated as active.
 */
package app.ixrebex.overlay;

public enum Phase {
  IDLE,
  CAPTURING_HOME,
  HOME_READY,
  PREPARING,
  SWITCHING_LOCATION,
  PULL_NOW,
  STABILIZING,
  COMPLETED,
  CANCELLED,
  FAILED
}
