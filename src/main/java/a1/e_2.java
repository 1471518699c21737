package a1;

/** kotlin.Result.Failure: a result value that holds the exception it failed with. */
public final class e_2 {
   public final Throwable exception;

   public e_2(Throwable exception) {
      this.exception = exception;
   }
}
