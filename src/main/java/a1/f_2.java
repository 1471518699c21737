package a1;

/** kotlin.Result's members under the names the app calls. */
public final class f_2 {
   /** exceptionOrNull(): the exception of a failed result, null for a value. */
   public static Throwable b(Object result) {
      return result instanceof e_2 ? ((e_2) result).exception : null;
   }
}
