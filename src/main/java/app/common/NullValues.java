package app.common;

import model.Symbol;

/**
 * Holds a shared sentinel instance that stands for a null value.
 */
public abstract class NullValues {
    /**
     * Created once when the class loads, so every user shares this instance.
     */
    public static final Symbol nullValue = new Symbol("NULL", 0);
}
