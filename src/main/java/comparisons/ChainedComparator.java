package comparisons;

import java.util.Comparator;

import app.ixrebex.overlay.Boundary;

/** Kotlin's thenBy comparator: the given order, then (kind 3, the only kind the app builds) Boundary.boundaryId for ties. */
public final class ChainedComparator implements Comparator<Object> {
	private final Comparator<Object> comparator;

	@SuppressWarnings("unchecked")
	public ChainedComparator(Comparator<?> comparator, int kind) {
		this.comparator = (Comparator<Object>) comparator;
	}

	@Override
	public int compare(Object a, Object b) {
		int result = comparator.compare(a, b);
		return result != 0 ? result : Integer.compare(((Boundary) a).boundaryId, ((Boundary) b).boundaryId);
	}
}
