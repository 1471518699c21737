/*
 * Walks from first towards last in steps of step. Field c tells whether an element is still left.
 * The walk expects last to be reachable from first in whole steps, as a progression's fitted last
 * is.
 */
package s1;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/** kotlin.ranges.IntProgressionIterator: c tells whether an element is left, a() returns it. */
public class e_2 extends IntIterator {
   private final int step;
   private final int finalElement;
   public boolean c;
   private int next;

   public e_2(int first, int last, int step) {
      this.step = step;
      finalElement = last;
      // Empty when the step points away from last, e.g. first 5, last 2, step 1 gives c false.
      c = step > 0 ? first <= last : first >= last;
      // An empty iterator starts at last, so a() hits the final-element branch and throws.
      next = c ? first : last;
   }

   public int a() {
      int value = next;
      // Example: first 0, last 4, step 2 returns 0, 2, 4; at 4, c turns false, and the next call
      // throws.
      if (value == finalElement) {
         if (!c) throw new NoSuchElementException();
         c = false;
      } else {
         next += step;
      }
      return value;
   }

   @Override
   public boolean hasNext() {
      return c;
   }

   @Override
   public int nextInt() {
      return a();
   }
}
