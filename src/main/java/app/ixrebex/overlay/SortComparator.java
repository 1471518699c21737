package app.ixrebex.overlay;

import java.util.Comparator;

/** Natural order of strings (PoiTagsConfig's tag keys). */
public final class SortComparator implements Comparator<Object> {
	public SortComparator(int kind) {
	}

	@Override
	public int compare(Object a, Object b) {
		return ((String) a).compareTo((String) b);
	}
}
