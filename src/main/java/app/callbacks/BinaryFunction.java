/*
 * Callback type taking two untyped Object arguments and returning an Object result.
 */
package app.callbacks;

import kotlin.Function;

public interface BinaryFunction extends Function {
   Object apply(Object first, Object second);
}
