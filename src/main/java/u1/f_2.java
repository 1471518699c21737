package u1;

import java.util.Iterator;

/** The iterator of a TransformingSequence (k1.h): the next source element, mapped. */
public final class f_2 implements Iterator<Object> {
   private final Iterator<Object> iterator;

   public f_2(k1.h sequence) {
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
