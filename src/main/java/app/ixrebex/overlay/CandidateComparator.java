package app.ixrebex.overlay;

import java.util.Comparator;

/** Orders coordinate candidates by where they start in the text (CoordinateParser adds the tie-breaks). */
public final class CandidateComparator implements Comparator<Object> {
	public CandidateComparator(int kind) {
	}

	@Override
	public int compare(Object a, Object b) {
		return Integer.compare(((Candidate) a).start, ((Candidate) b).start);
	}
}
