package s1;

/** kotlin.ranges.IntRange: start..endInclusive, made with its step (1 where the app builds one). */
public class f_2 extends d_2 {
   public f_2(int start, int endInclusive, int step) {
      super(start, endInclusive, step);
   }
}
