package a1;

/** kotlin.Pair with its first value in a and its second in b. */
public final class d_2 {
   public final Object a;
   public final Object b;

   public d_2(Object a, Object b) {
      this.a = a;
      this.b = b;
   }
}
