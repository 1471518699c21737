/*
 * Shows a route of points on a map page inside an embedded WebView, served from bundled app
 * assets, and falls back to an error text when the WebView cannot be set up. The constructor
 * checks the points, adds the hidden error text and then calls loadPreview. loadPreview builds an
 * asset route for /assets/, packs the points into lat/lng entries, restricts WebView settings and
 * hands all of these to CoordinatePreviewClient before loading the page. destroyWebView tears the
 * WebView down. showFallback does the same and reveals the error text, unless isDestroyed is set.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ixrebex.R;
import app.ixrebex.WalkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CoordinatePreviewView extends FrameLayout {
    /**
     * Fixed set of the asset paths that make up the preview page, including the Leaflet map
     * library files.
     */
    public static final Set<String> ASSET_PATHS = kotlin.collections.ArraysKt.toSet(new String[]{
            "/assets/coordinate-preview.html",
            "/assets/static/vendor/leaflet/leaflet.min.js",
            "/assets/static/vendor/leaflet/leaflet.min.css",
            "/assets/static/coordinate-preview.js",
            "/assets/static/coordinate-preview.css",
            "/assets/static/coordinate-preview-overlay.js",
            "/assets/static/coordinate-preview-overlay.css"
    });

    public WebView webView;
    public final TextView errorView;
    public final G1.c_2 options;
    public boolean isDestroyed;

    public CoordinatePreviewView(final Context context, final List<LatLng> points, final G1.c_2 jsonObject) {
        super(context);
        options = jsonObject;

        TextView textView = new TextView(context);
        textView.setText(R.string.coordinate_route_preview_error);
        textView.setVisibility(GONE);
        textView.setPadding(8, 8, 8, 8);
        errorView = textView;

        // Points are checked before any child is added. An empty list, more than
        // WalkService.MAX_ROUTE_POINTS points, or a point such as lat 91.0 makes the constructor
        // throw instead of showing the fallback.
        if (!points.isEmpty() && points.size() <= WalkService.MAX_ROUTE_POINTS && isValidPoints(points)) {
            // The error text is added first. The WebView is later inserted at index 0, so it sits
            // below the text, which stays GONE until showFallback.
            addView(errorView, new LayoutParams(-1, -2));
            try {
                loadPreview(points);
            } catch (RuntimeException runtimeException) {
                Log.e("CoordinatePreview", "Preview WebView unavailable", runtimeException);
                showFallback();
            }
            return;
        }
        throw new IllegalArgumentException("Invalid coordinate preview points");
    }

    public final void loadPreview(List<LatLng> list) {
        // Bundled assets are served under /assets/ for the preview page
        ArrayList arrayList = new ArrayList();
        androidx.webkit.WebViewAssetLoader.AssetsPathHandler loader = new androidx.webkit.WebViewAssetLoader.AssetsPathHandler(getContext());
        arrayList.add(new J.b_2("/assets/", loader));
        // Each prefix/handler pair is turned into a PathRoute, and the routes are wrapped in the
        // object given to CoordinatePreviewClient.
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            String path = (String) ((J.b_2) arrayList.get(i)).a;
            androidx.webkit.WebViewAssetLoader.AssetsPathHandler loader2 = (androidx.webkit.WebViewAssetLoader.AssetsPathHandler) ((J.b_2) arrayList.get(i)).b;
            arrayList2.add(new webassets.PathRoute(path, loader2));
        }
        com.esri.core.geometry.m0 geometry = new com.esri.core.geometry.m0(arrayList2);

        G1.a_2 coordinatesArray = new G1.a_2();
        // Points keep their list order, and each becomes one entry with "lat" and "lng" keys.
        for (LatLng latLng : list) {
            G1.c_2 coordinate = new G1.c_2();
            coordinate.v(latLng.lat, "lat");
            coordinate.v(latLng.lng, "lng");
            coordinatesArray.l(coordinate);
        }

        Locale locale = getResources().getConfiguration().getLocales().get(0);
        // Only the first configured locale is used, passed through G1.c_2.y before it reaches the
        // client.
        String sanitizedLocale = G1.c_2.y(locale.toLanguageTag());

        WebView webView = new WebView(getContext());
        this.webView = webView;
        webView.setContentDescription(getContext().getString(R.string.coordinate_route_preview_title));
        // Color 0 is fully transparent, so the area stays see-through until the page paints.
        webView.setBackgroundColor(0);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed by the map page. File and content URLs are turned off, so bundled
        // files are reached only through the asset route served by the client.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setGeolocationEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        // Mode 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW, which blocks plain http subresources on
        // the https page.
        webSettings.setMixedContentMode(1);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " IxreBex/2.0.144 CoordinatePreview");

        webView.setWebViewClient(new CoordinatePreviewClient(geometry, this, coordinatesArray, sanitizedLocale));
        addView(webView, 0, new LayoutParams(-1, -1));
        // The host and /assets/ prefix of this URL must match the route built above, or the client
        // cannot serve the page.
        webView.loadUrl("https://appassets.androidplatform.net/assets/coordinate-preview.html");
    }

    public final void destroyWebView() {
        // The field is cleared before teardown, so a second call or a later showFallback returns
        // early instead of destroying the view twice.
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        this.webView = null;
        webView.stopLoading();
        // The WebView is detached from its parent before destroy, because WebView.destroy expects
        // a view that is no longer attached.
        ViewParent parent = webView.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(webView);
        }
        webView.destroy();
    }

    public final void showFallback() {
        if (isDestroyed) {
            return;
        }
        destroyWebView();
        errorView.setVisibility(VISIBLE);
    }

    // Rejects non-finite or out-of-range coordinates
    private static final boolean isValidPoints(List<LatLng> list) {
        // The bounds are inclusive: lat 90.0 and lng -180.0 pass, while lat 90.0001 fails. The
        // first bad point ends the scan.
        for (LatLng latLng : list) {
            if (Double.isInfinite(latLng.lat) || Double.isNaN(latLng.lat) || Double.isInfinite(latLng.lng) || Double.isNaN(latLng.lng)) {
                return false;
            }
            if (latLng.lat < -90.0 || latLng.lat > 90.0 || latLng.lng < -180.0 || latLng.lng > 180.0) {
                return false;
            }
        }
        return true;
    }
}
