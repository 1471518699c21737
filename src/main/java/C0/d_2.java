package C0;

import java.util.Comparator;

import app.ixrebex.overlay.Candidate;

/**
 * A thenBy step on a Comparator of coordinate candidates: ties of comparator are broken by the
 * lower priority (kind 1) or by the longer span (kind 2).
 */
public final class d_2 implements Comparator<Object> {
   private final Comparator comparator;
   private final int kind;

   public d_2(Comparator comparator, int kind) {
      this.comparator = comparator;
      this.kind = kind;
   }

   @Override
   public int compare(Object x, Object y) {
      int previous = comparator.compare(x, y);
      if (previous != 0) return previous;
      Candidate a = (Candidate) x, b = (Candidate) y;
      return kind == 1 ? Integer.compare(a.priority, b.priority) : Integer.compare(b.endExclusive, a.endExclusive);
   }
}
