package A1;

/** An outlined step of a data class hashCode: (s.hashCode() + acc) * factor. */
public final class StringFormat {
   public static int j(String s, int acc, int factor) {
      return (s.hashCode() + acc) * factor;
   }
}
