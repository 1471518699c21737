package app.callbacks;

import a1.a_2;

/**
 * A single-argument callback; both argument and result are plain Objects.
 */
public interface UnaryFunction extends a_2 {
   Object invoke(Object value);
}
