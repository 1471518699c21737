package builders;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's list builder (buildList): elements added in order, then built by lists.CollectionUtils.build. */
public final class PartsBuilder {
	public final List<Object> list = CollectionsKt.createListBuilder();

	public void add(Object element) { list.add(element); }
}
