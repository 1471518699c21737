/*
 * Implements a one-argument function whose behaviour is fixed by kind. Kinds 0 and 1 test whether
 * a string sorts before the query under String.compareTo. Any other kind returns the part of the
 * query covered by a given IntRange.
 */
package app.ixrebex.overlay;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

public final class MatchPredicate extends Lambda implements Function1 {
  public final String query;
  public final int kind;

  public MatchPredicate(String query, int kind) {
    super(1);
    this.kind = kind;
    this.query = query;
  }

  @Override
  public final Object invoke(Object obj) {
    switch (this.kind) {
      case 0:
        return ((String) obj).compareTo(this.query) < 0;
      case 1:
        return ((String) obj).compareTo(this.query) < 0;
      default:
        IntRange it = (IntRange) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        return kotlin.text.StringsKt.substring(this.query, it);
    }
  }
}
