/*
 * Holds a value that always describes the idle state. It has no fields, so any two instances are
 * equal, and its hash and text form are built only from constants: Phase.IDLE with zero, null and
 * false values.
 */
package app.ixrebex.overlay;

import java.util.Set;

/** Idle flow status; every property holds its default value. */
public final class FlowStatus {
  public static final Set ACTIVE_PHASES = T.q_2.d0(new Phase[] {Phase.CAPTURING_HOME, Phase.PREPARING, Phase.SWITCHING_LOCATION, Phase.PULL_NOW, Phase.STABILIZING});

  /**
   * Tests the fixed IDLE phase against ACTIVE_PHASES, so the answer is the same for every
   * instance.
   */
  public final boolean isActive() {
    Phase phase = Phase.IDLE;
    return ACTIVE_PHASES.contains(phase);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FlowStatus)) {
      return false;
    }
    ((FlowStatus) other).getClass();
    return true;
  }

  @Override
  public final int hashCode() {
    int hashCode = Phase.IDLE.hashCode() * 31;
    int hashCode2 = (Long.hashCode(0L) + hashCode) * 961;
    int hashCode3 = (Long.hashCode(0L) + hashCode2) * 923521;
    return (Boolean.hashCode(false) + hashCode3) * 31;
  }

  @Override
  public final String toString() {
    return "Status(phase=" + Phase.IDLE
        + ", deadlineElapsedMs=0, error=null, session=0, nativeFixAfterMillis=null, nativeError=null, outcome=null, cleanupPending=false, playerStep=null)";
  }
}
