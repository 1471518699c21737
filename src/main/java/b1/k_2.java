package b1;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.sequences.Sequence;

/**
 * An array as a kotlin Sequence (ArraysKt.asSequence). kind tells the array kinds of the merged
 * class apart; the app uses only 0, an object array.
 */
public final class k_2 implements Sequence<Object> {
   private final Object[] array;

   public k_2(Object[] array, int kind) {
      this.array = array;
   }

   @Override
   public Iterator<Object> iterator() {
      return ArraysKt.asSequence(array).iterator();
   }
}
