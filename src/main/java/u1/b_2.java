package u1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** The iterator of a sequence (u1.l_2; and, through its subclasses, u1.e_2 and k1.h). */
public class b_2 implements Iterator<Object> {
   private final Iterator<Object> iterator;

   public b_2(Sequence<Object> sequence) {
      iterator = sequence.iterator();
   }

   @Override
   public boolean hasNext() {
      return iterator.hasNext();
   }

   @Override
   public Object next() {
      return iterator.next();
   }
}
