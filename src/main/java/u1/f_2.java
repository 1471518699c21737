package u1;

/** The iterator of a TransformingSequence (k1.h): the next source element, mapped. */
public final class f_2 extends b_2 {
   public f_2(k1.h sequence) {
      super(sequence);
   }
}
