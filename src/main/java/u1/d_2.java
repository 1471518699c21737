package u1;

/** The iterator of a FilteringSequence (u1.e_2). */
public final class d_2 extends b_2 {
   public d_2(e_2 sequence) {
      super(sequence);
   }
}
