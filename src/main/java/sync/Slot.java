package sync;

/** The future a lock-free future helper updates; the app names it only as a parameter type. */
public final class Slot {
}
