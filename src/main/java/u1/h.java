package u1;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.SequencesKt members under the names the app calls. */
public final class h {
   /** Iterator.asSequence() */
   public static a_2 S(Iterator iterator) {
      return new a_2(SequencesKt.asSequence(iterator));
   }

   /** mapNotNull(transform): the transformed elements, nulls left out */
   public static e_2 T(Sequence sequence, Function1 transform) {
      return new e_2(SequencesKt.map(sequence, transform), false, (Function1<Object, Boolean>) value -> value == null);
   }

   /** toCollection(ArrayList()) */
   public static ArrayList V(Sequence sequence) {
      return (ArrayList) SequencesKt.toCollection(sequence, new ArrayList());
   }
}
