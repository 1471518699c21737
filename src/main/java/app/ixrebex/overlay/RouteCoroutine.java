/*
 * Coroutine body that carries a route object and a flag into RouteSharing.shareRoute and returns
 * that call's result as the coroutine result.
 */
package app.ixrebex.overlay;

import app.callbacks.BinaryFunction;
import kotlin.coroutines.Continuation;
import json.JsonObject;
import lambdas.SuspendBlock;
import okhttp3.OkHttpClient;
import kotlin.Unit;
import kotlin.ResultKt;

/** Coroutine body that shares the given route through RouteSharing. */
public final class RouteCoroutine extends SuspendBlock implements BinaryFunction {
    public final JsonObject route;
    public final boolean enabled;

    public RouteCoroutine(JsonObject route, boolean enabled, Continuation completion) {
        super(completion);
        this.route = route;
        this.enabled = enabled;
    }

    /**
     * Each call yields a fresh instance bound to the given continuation with the same route and
     * flag; the value argument is unused.
     */
    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new RouteCoroutine(this.route, this.enabled, completion);
    }

    @Override
    public final Object apply(Object scope, Object completion) {
        // A new instance is built for each invocation so runs share no state, and it is started at
        // once with Unit as the resume value.
        return ((RouteCoroutine) this.create((Continuation) completion, scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If resumed with a failure result, that failure is rethrown before any sharing happens.
        ResultKt.throwOnFailure(result);
        OkHttpClient client = RouteSharing.client;
        return RouteSharing.shareRoute(this.route, this.enabled);
    }
}
