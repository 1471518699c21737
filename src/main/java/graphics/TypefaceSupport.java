/*
 * Turns FontResult wrappers back into androidx FontInfo entries, keeping their order. It then asks
 * TypefaceCompat to build a typeface of the requested style from them.
 */
package graphics;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import fonts.FontResult;

/** androidx.core TypefaceCompat's implementation: builds a typeface from fetched fonts. */
public final class TypefaceSupport {
    public static final TypefaceSupport impl = new TypefaceSupport();

    public Typeface createTypeface(Context context, FontResult[] fonts, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            infos[i] = fonts[i].info;
        }
        // No cancellation signal is passed, so this build cannot be cancelled.
        return TypefaceCompat.createFromFontInfo(context, null, infos, style);
    }
}
