package core;

import java.io.Serializable;

/** kotlin.Result's failure value: the Throwable a computation ended with. */
public final class Failure implements Serializable {
	public final Throwable exception;

	public Failure(Throwable exception) { this.exception = exception; }
}
