package app.callbacks;

import a1.a_2;

/**
 * A callback that takes no arguments and returns an Object.
 */
public interface NoArgAction extends a_2 {
   Object invoke();
}
