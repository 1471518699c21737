package s1;

import kotlin.ranges.IntProgression;

/** kotlin.ranges.IntProgression with its first, last and step also in a, b and c. */
public class d_2 extends IntProgression {
   public final int a;
   public final int b;
   public final int c;

   public d_2(int start, int endInclusive, int step) {
      super(start, endInclusive, step);
      a = getFirst();
      b = getLast();
      c = getStep();
   }

   @Override
   public e_2 iterator() {
      return new e_2(a, b, c);
   }
}
