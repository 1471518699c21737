package u1;

import java.util.Iterator;

/** The iterator of a u1.l_2 sequence. */
public final class b_2 implements Iterator<Object> {
   private final Iterator<Object> iterator;

   public b_2(l_2 sequence) {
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
