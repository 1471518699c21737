package app.callbacks;

import a1.a_2;

/**
 * A two-argument callback; both arguments and result are plain Objects.
 */
public interface BinaryFunction extends a_2 {
   Object apply(Object first, Object second);
}
