/*
 * Declares a method-less subtype of kotlin.Function that serves only as a type marker.
 */
package app.callbacks;

import kotlin.Function;

public interface FlagMarker extends Function {
}
