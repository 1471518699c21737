package a1;

/** kotlin.Triple with its values in a, b and c. */
public final class h {
   public final Object a;
   public final Object b;
   public final Object c;

   public h(Object a, Object b, Object c) {
      this.a = a;
      this.b = b;
      this.c = c;
   }
}
