package tracing;

import androidx.tracing.Trace;

/** androidx.tracing Trace's state: 1 while the app is being traced, else 0. */
public final class TraceSupport {
    public static final int state = Trace.isEnabled() ? 1 : 0;
}
