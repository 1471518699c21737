/*
 * Keeps the overlay light effect as one of four known names, stored in SharedPreferences. Load and
 * save both pass values through normalize, so only a known name is ever returned.
 */
package app.ixrebex.overlay;

import android.content.Context;

import java.util.Locale;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public abstract class OverlayEffects {

    public static final Set validEffects;

    /**
     * Example: " Aurora-Pixels " gives "aurora-pixels", while "neon", a blank string or null gives
     * "soft-wave".
     */
    public static String normalize(String str) {
        String trimmed = null;
        String lowercase = null;
        if (str != null && (trimmed = StringsKt.trim(str).toString()) != null) {
            // ROOT keeps lowercasing independent of the device language.
            Locale ROOT = Locale.ROOT;
            lowercase = trimmed.toLowerCase(ROOT);
        }
        if (lowercase != null) {
            if (!validEffects.contains(lowercase)) {
                trimmed = null;
            } else {
                trimmed = lowercase;
            }
            if (trimmed != null) {
                return trimmed;
            }
        }
        return "soft-wave";
    }

    /** The saved effect, normalized. */
    public static String load(Context context) {
        return normalize(context.getSharedPreferences("ixrebex_overlay_effect", 0).getString("effect", null));
    }

    public static String save(Context context, String str) {
        String normalize = normalize(str);
        // commit writes synchronously and reports failure, which is turned into an exception
        // instead of a silent loss.
        if (!context.getSharedPreferences("ixrebex_overlay_effect", 0).edit().putString("effect", normalize).commit()) {
            throw new IllegalStateException("無法儲存浮窗光效，請確認裝置儲存空間後再試。");
        } else {
            return normalize;
        }
    }

    static {
        String[] elements = new String[]{"soft-wave", "aurora-pixels", "fiber-tide", "prism-scan"};
        validEffects = ArraysKt.toSet(elements);
    }
}
