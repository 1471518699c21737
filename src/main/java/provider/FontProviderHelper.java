/*
 * Fetches a font family from a font provider for a request by calling FontsContractCompat
 * directly, with no cancellation signal.
 */
package provider;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/** androidx.emoji2 FontRequestEmojiCompatConfig.FontProviderHelper: fetches fonts from a font provider. */
public class FontProviderHelper {
    public FontsContractCompat.FontFamilyResult fetchFonts(Context context, FontRequest request)
            throws PackageManager.NameNotFoundException {
        // The null cancellation signal means the provider query cannot be cancelled once started;
        // a missing provider package surfaces as NameNotFoundException.
        return FontsContractCompat.fetchFonts(context, null, request);
    }
}
