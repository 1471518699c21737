package a1;

/** kotlin.Unit under the name the app reads it by. */
public final class i {
   public static final kotlin.Unit c = kotlin.Unit.INSTANCE;
}
