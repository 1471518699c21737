/*
 * Holds what is needed to fetch the emoji font from a font provider, plus the callback that
 * receives the loaded result. fetchFontInfo asks fontHelper for the fonts matching request and
 * returns the first one. cleanUp clears the callback while holding lock, so any code that later
 * reads loaderCallback under the same monitor finds none to notify.
 */
package emoji;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import fonts.FontResult;
import loading.LoaderCallback;
import provider.FontProviderHelper;

/** androidx.emoji2 FontRequestEmojiCompatConfig's metadata loader: fetches the emoji font for loaderCallback. */
public final class AvailabilityResult {
    public final Context context;
    public final FontRequest request;
    public final FontProviderHelper fontHelper;
    public final Object lock = new Object();
    public LoaderCallback loaderCallback;

    public AvailabilityResult(Context context, FontRequest request, FontProviderHelper fontHelper) {
        // Keeps the application context, so this object holds no reference to the component that
        // created it.
        this.context = context.getApplicationContext();
        this.request = request;
        this.fontHelper = fontHelper;
    }

    /** The first font the provider returns; throws when the fetch fails or returns none. */
    public FontResult fetchFontInfo() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = fontHelper.fetchFonts(context, request);
        // Any status other than STATUS_OK throws a RuntimeException that names the status code.
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        // Only the first font is used; any further entries are ignored.
        return new FontResult(fonts[0]);
    }

    public void cleanUp() {
        synchronized (lock) {
            loaderCallback = null;
        }
    }
}
