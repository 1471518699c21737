package coroutines;

import kotlin.coroutines.Continuation;

/** kotlin.coroutines.Continuation: what a coroutine resumes with its result. */
public interface Resumable extends Continuation<Object> {
}
