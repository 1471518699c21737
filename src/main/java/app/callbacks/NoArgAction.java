/*
 * Callback type with no parameters that returns an untyped Object result.
 */
package app.callbacks;

import kotlin.Function;

public interface NoArgAction extends Function {
   Object invoke();
}
