/*
 * Keeps only the elements whose predicate result equals sendWhen, evaluated again each time a new
 * iterator walks the source.
 */
package u1;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * kotlin.sequences.FilteringSequence: the elements for which predicate returns sendWhen, found
 * lazily.
 */
public final class e_2 implements Sequence<Object> {
   private final Sequence<Object> filtered;

   public e_2(Sequence sequence, boolean sendWhen, Function1 predicate) {
      // Example: h.T passes false with an is-null predicate, so filterNot drops the null elements.
      filtered = sendWhen ? SequencesKt.filter(sequence, predicate) : SequencesKt.filterNot(sequence, predicate);
   }

   @Override
   public Iterator<Object> iterator() {
      return filtered.iterator();
   }
}
