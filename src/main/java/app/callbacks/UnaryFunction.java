/*
 * Callback type mapping one untyped Object argument to an Object result.
 */
package app.callbacks;

import kotlin.Function;

public interface UnaryFunction extends Function {
   Object invoke(Object value);
}
