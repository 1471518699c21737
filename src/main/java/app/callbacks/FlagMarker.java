package app.callbacks;

import a1.a_2;

/**
 * Declares no members of its own; only inherited ones apply.
 */
public interface FlagMarker extends a_2 {
}
