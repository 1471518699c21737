/*
 * Wraps the sequence that kotlin's SequencesKt.map builds once in the constructor. Each iterator()
 * call starts a new pass, and that pass applies transformer to elements only as they are read.
 */
package k1;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.TransformingSequence: the elements of sequence mapped by transformer, lazily. */
public final class h implements Sequence<Object> {
   private final Sequence<Object> mapped;

   public h(Sequence sequence, Function1 transformer) {
      mapped = SequencesKt.map(sequence, transformer);
   }

   @Override
   public Iterator<Object> iterator() {
      return mapped.iterator();
   }
}
