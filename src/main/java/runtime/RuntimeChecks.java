package runtime;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null, equality and lateinit checks (kotlin.jvm.internal.Intrinsics) under the names the app calls. */
public final class RuntimeChecks {
	private RuntimeChecks() {}

	public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }

	public static void checkParameter(Object value, String name) { Intrinsics.checkNotNullParameter(value, name); }

	public static void checkValue(Object value, String expression) { Intrinsics.checkNotNullExpressionValue(value, expression); }

	public static void throwUninitialized(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }
}
