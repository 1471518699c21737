package app.ixrebex.overlay;

import java.util.Comparator;

import core.Pair;

/**
 * The sort orders of the zone lookup and the park routes, by kind: 1 time-zone boundaries by the
 * area of their box, smallest first (so the tightest zone is tested first); 7 (distance, index)
 * pairs nearest first; 8 farthest first; 9 Dijkstra queue entries nearest first.
 */
public final class MatchOrderComparator implements Comparator<Object> {
	private final int kind;

	public MatchOrderComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public int compare(Object a, Object b) {
		switch (kind) {
			case 1:
				return Double.compare(area((Boundary) a), area((Boundary) b));
			case 7:
				return Double.compare((Double) ((Pair) a).a, (Double) ((Pair) b).a);
			case 8:
				return Double.compare((Double) ((Pair) b).a, (Double) ((Pair) a).a);
			default:
				return Double.compare(((NodeDistance) a).distance, ((NodeDistance) b).distance);
		}
	}

	private static double area(Boundary zone) {
		return (zone.east - zone.west) * (zone.north - zone.south);
	}
}
