package u1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A sequence over the elements of a transformed sequence (k1.h), as they come. */
public final class l_2 implements Sequence<Object> {
   private final k1.h sequence;

   public l_2(k1.h sequence) {
      this.sequence = sequence;
   }

   @Override
   public Iterator<Object> iterator() {
      return sequence.iterator();
   }
}
