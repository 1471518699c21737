package v1;

import java.util.regex.Matcher;

/** kotlin.text's MatcherMatchResult: one match of a regex in input, held by the Matcher a. */
public class d_2 {
   public final Matcher a;
   private final CharSequence input;

   public d_2(Matcher matcher, CharSequence input) {
      a = matcher;
      this.input = input;
   }

   /** groupValues */
   public c_2 a() {
      return new c_2(a);
   }

   /** next(): the match after this one, one char on after an empty match; null when none. */
   d_2 next() {
      int from = a.end() + (a.end() == a.start() ? 1 : 0);
      return from <= input.length() ? find(a.pattern().matcher(input), from, input) : null;
   }

   static d_2 find(Matcher matcher, int from, CharSequence input) {
      return matcher.find(from) ? new d_2(matcher, input) : null;
   }
}
