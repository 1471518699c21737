package v1;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** MatchResult.groupValues: the text of group i, "" where the group took no part. */
public final class c_2 extends AbstractList<String> {
   private final Matcher matcher;

   c_2(Matcher matcher) {
      this.matcher = matcher;
   }

   @Override
   public String get(int index) {
      String group = matcher.group(index);
      return group != null ? group : "";
   }

   @Override
   public int size() {
      return matcher.groupCount() + 1;
   }
}
