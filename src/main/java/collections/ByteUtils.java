/*
 * Joins each byte's transformed text into one string with no separator; a limit of -1 keeps every
 * byte.
 */
package collections;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Kotlin's ByteArray.joinToString("") with a per-byte transform. */
public final class ByteUtils {
	private ByteUtils() {}

	public static String toHex(byte[] bytes, Function1<? super Byte, ? extends CharSequence> transform) {
		return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
	}
}
