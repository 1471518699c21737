/*
 * Process-wide holder of the UI language, limited to four supported codes and saved under key
 * language in the preferences file ixrebex_ui_language. getLanguage reads the stored value once
 * and then serves it from volatile fields using double-checked locking. setLanguage validates the
 * code, writes it synchronously, and only then updates the cached value. A missing or unsupported
 * stored value reads as null.
 */
package app.ixrebex.overlay;

import android.content.Context;

import java.util.Set;

public final class UiLanguageStore {
    public static final UiLanguageStore INSTANCE = new UiLanguageStore();
    public static final Set SUPPORTED_LANGUAGES = T.q_2.d0(new String[]{"zh-TW", "en", "ja", "ko"});
    public static volatile String language;
    public static volatile boolean loaded;

    public final synchronized String setLanguage(Context context, String code) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        String normalizeLanguage = normalizeLanguage(code);
        if (normalizeLanguage == null) {
            // An unsupported code throws IllegalArgumentException with the code in the message,
            // and nothing is written.
            throw new IllegalArgumentException("不支援的語言設定：".concat(code));
        }
        // commit waits for the write and reports its result, so on failure an
        // IllegalStateException is thrown and the earlier cached language stays in place.
        if (!context.getSharedPreferences("ixrebex_ui_language", 0).edit().putString("language", normalizeLanguage).commit()) {
            throw new IllegalStateException("無法儲存語言設定，請確認裝置儲存空間後再試。");
        }
        language = normalizeLanguage;
        loaded = true;
        return normalizeLanguage;
    }

    public final String getLanguage(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Lock-free fast path: loaded is written after language, and both are volatile, so a
        // reader that sees true also sees the matching language.
        if (loaded) {
            return language;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have finished loading while
            // this one waited.
            if (loaded) {
                return language;
            }
            String normalizeLanguage = normalizeLanguage(context.getSharedPreferences("ixrebex_ui_language", 0).getString("language", null));
            language = normalizeLanguage;
            loaded = true;
            return normalizeLanguage;
        }
    }

    /**
     * Trims surrounding whitespace and then requires an exact, case-sensitive match: " en "
     * becomes "en", while "EN" and "zh-tw" both give null.
     */
    public static String normalizeLanguage(String lang) {
        if (lang == null) {
            return null;
        }
        String trimmed = kotlin.text.StringsKt.trim(lang).toString();
        if (trimmed == null || !SUPPORTED_LANGUAGES.contains(trimmed)) {
            return null;
        }
        return trimmed;
    }
}
