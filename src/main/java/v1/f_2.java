package v1;

import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.sequences.SequencesKt;

/** kotlin.text.Regex over the java.util.regex.Pattern a. */
public final class f_2 {
   public final Pattern a;

   public f_2(String pattern) {
      this(pattern, 0);
   }

   public f_2(String pattern, int flags) {
      a = Pattern.compile(pattern, flags);
   }

   /** findAll(input): the matches from the start of input, found one by one as read. */
   public static k1.h a(f_2 regex, String input) {
      return new k1.h(SequencesKt.generateSequence((Function0<d_2>) () -> d_2.find(regex.a.matcher(input), 0, input), d_2::next), match -> match);
   }

   /** matches(input): whether the whole input matches. */
   public boolean b(String input) {
      return a.matcher(input).matches();
   }
}
