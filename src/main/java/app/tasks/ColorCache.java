package app.tasks;

import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/** androidx.core ResourcesCompat's ColorStateList cache: entries per resources and theme, under lock. */
public final class ColorCache {
    public static final Object lock = new Object();
    public static final WeakHashMap<ResourceKey, SparseArray<ColorCacheEntry>> entries = new WeakHashMap<>(0);
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
}
