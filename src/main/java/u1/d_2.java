package u1;

import java.util.Iterator;

/** The iterator of a FilteringSequence (u1.e_2). */
public final class d_2 implements Iterator<Object> {
   private final Iterator<Object> iterator;

   public d_2(e_2 sequence) {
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
