/*
 * Object for page JavaScript whose methods return constants: isAndroid always true, isPlayStore
 * always false.
 */
package app.ixrebex.overlay;

import android.webkit.JavascriptInterface;

public final class AndroidJsBridge {
    public AndroidJsBridge() {}

    @JavascriptInterface
    public final boolean isAndroid() {
        return true;
    }

    @JavascriptInterface
    public final boolean isPlayStore() {
        return false;
    }
}
