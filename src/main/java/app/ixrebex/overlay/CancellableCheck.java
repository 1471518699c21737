/*
 * A zero-argument lambda whose mode selects one of two jobs. Mode 0 reports whether an update
 * should stop: true when the UpdateManager is released or the okhttp Call is canceled. Any other
 * mode runs the f_2 pattern against the input text and passes the matcher to
 * RouteDialogs.findGroup with group 0.
 */
package app.ixrebex.overlay;

import java.util.regex.Matcher;

import okhttp3.Call;

import v1.f_2;

public final class CancellableCheck extends kotlin.jvm.internal.Lambda implements m1.a_2 {
    public final int mode;
    public final Object subject;
    public final Object input;

    public CancellableCheck(Object subject, Object input, int mode) {
        super(0);
        this.mode = mode;
        this.subject = subject;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The || short-circuits, so isCanceled is only queried while the manager is still
                // unreleased.
                return Boolean.valueOf(((UpdateManager) this.subject).released || ((Call) this.input).isCanceled());
            default: {
                f_2 regex = (f_2) this.subject;
                String text = (String) this.input;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "input");
                Matcher matcher = regex.a.matcher(text);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                return RouteDialogs.findGroup(matcher, 0, text);
            }
        }
    }
}
