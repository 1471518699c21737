/*
 * Keeps flow state in static fields shared across the process: a started flag, the current
 * FlowStatus, which starts idle, and the current RouteMode, which starts as RouteMode.defaultMode.
 */
package app.ixrebex.overlay;

import android.app.Service;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class RouteFlowService extends Service {
  public static final AtomicBoolean started = new AtomicBoolean(false);
  public static volatile FlowStatus status;
  public static volatile RouteMode mode;

  static {
    new AtomicLong(0L);
    status = new FlowStatus();
    RouteMode.helper.getClass();
    mode = RouteMode.defaultMode;
  }
}
