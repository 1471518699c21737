/*
 * Starts a coroutine in scope through kotlinx.coroutines' launch. Bit 0 of mask chooses between
 * the given context and an empty one, in the way Kotlin's default-argument calls pass it.
 */
package coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** kotlinx.coroutines' CoroutineScope.launch, with Kotlin's default-argument mask (bit 0: default context). */
public final class CoroutineLauncher {
	private CoroutineLauncher() {}

	public static Job launch(CoroutineScope scope, CoroutineContext context,
			Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int mask) {
		// Mask 1 ignores context and uses EmptyCoroutineContext, while mask 0 passes context
		// through. The start mode is always DEFAULT.
		return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
	}
}
