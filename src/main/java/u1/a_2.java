package u1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A Sequence made from an iterator (ConstrainedOnceSequence): it can be iterated once. */
public final class a_2 implements Sequence<Object> {
   private final Sequence<Object> sequence;

   a_2(Sequence<Object> sequence) {
      this.sequence = sequence;
   }

   @Override
   public Iterator<Object> iterator() {
      return sequence.iterator();
   }
}
