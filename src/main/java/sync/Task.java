package sync;

/** A waiter node of a lock-free future; the app names it only as a parameter type. */
public final class Task {
}
