package util;

import kotlin.ResultKt;

/** Kotlin's Result.throwOnFailure(): rethrows the exception held by a failed result. */
public final class CollectionUtils {
	private CollectionUtils() {}

	public static void checkResult(Object result) { ResultKt.throwOnFailure(result); }
}
