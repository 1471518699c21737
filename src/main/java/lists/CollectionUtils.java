/*
 * Finishes the list held by a PartsBuilder through Kotlin's CollectionsKt.build and returns the
 * result as a List.
 */
package lists;

import java.util.List;

import builders.PartsBuilder;
import kotlin.collections.CollectionsKt;

/** Kotlin's CollectionsKt.build(builder): the finished read-only list. */
public final class CollectionUtils {
	private CollectionUtils() {}

	public static List<Object> build(PartsBuilder builder) { return CollectionsKt.build(builder.list); }
}
