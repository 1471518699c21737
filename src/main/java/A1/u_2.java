package A1;

/** Outlined helpers: hashCode steps, string joins, a failure JSON object and linear interpolation. */
public final class u_2 {
   /** (a - b) * fraction + base, e.g. start + (end - start) * fraction. */
   public static double g(double a, double b, double fraction, double base) {
      return (a - b) * fraction + base;
   }

   /** A hashCode step for an int: (v + acc) * factor. */
   public static int h(int v, int acc, int factor) {
      return (Integer.hashCode(v) + acc) * factor;
   }

   /** A hashCode step for a String: (s.hashCode() + acc) * factor. */
   public static int j(String s, int acc, int factor) {
      return (s.hashCode() + acc) * factor;
   }

   /** A JSON object holding flagKey = flag and key = value. */
   public static G1.c_2 k(String flagKey, boolean flag, String key, String value) {
      G1.c_2 json = new G1.c_2();
      json.w(flagKey, flag);
      json.v(value, key);
      return json;
   }

   public static StringBuilder p(String a, String b) {
      return new StringBuilder().append(a).append(b);
   }

   public static String r(String a, String b, String c) {
      return a + b + c;
   }

   public static String s(StringBuilder sb, int value, String tail) {
      return sb.append(value).append(tail).toString();
   }
}
