/*
 * Routes WebView events to MainActivity: finished pages decide whether the app page is ready,
 * resource requests go to resourceInterceptor, and navigations are either cancelled or handed to
 * handleWebViewNavigation. When a finished URL counts as an app page, the activity first gets its
 * pending activation key, then the splash layer fades to transparent over 200 ms and a
 * MainActivityTask of kind 4 runs at the end of the fade.
 */
package app.ixrebex.overlay;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ixrebex.MainActivity;
import core.Failure;
import runtime.RuntimeChecks;

public final class IxrebexWebViewClient extends WebViewClient {
    public final com.esri.core.geometry.m0 resourceInterceptor;
    public final MainActivity activity;

    public IxrebexWebViewClient(com.esri.core.geometry.m0 resourceInterceptor, MainActivity activity) {
        this.resourceInterceptor = resourceInterceptor;
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Set on every finished load, so reaching a page that isAppPage rejects turns pageReady
        // back to false.
        activity.pageReady = activity.isAppPage(url);
        if (activity.pageReady) {
            activity.dispatchPendingActivationKey();
            View view = activity.splashLayer;
            if (view != null) {
                view.animate().alpha(0.0f).setDuration(200L).withEndAction(new MainActivityTask(activity, 4)).start();
            } else {
                RuntimeChecks.throwUninitialized("splashLayer");
                throw null;
            }
        }
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(WebView webView, android.webkit.WebResourceRequest webResourceRequest) {
        RuntimeChecks.checkParameter(webView, "view");
        RuntimeChecks.checkParameter(webResourceRequest, "request");
        // The response from resourceInterceptor.V is returned as is; a null result lets the
        // WebView load the request normally.
        return resourceInterceptor.V(webResourceRequest.getUrl());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, android.webkit.WebResourceRequest webResourceRequest) {
        RuntimeChecks.checkParameter(webView, "view");
        RuntimeChecks.checkParameter(webResourceRequest, "request");
        // Returning true cancels the load, so any navigation outside the main frame is blocked
        // here.
        if (!webResourceRequest.isForMainFrame()) return true;
        android.net.Uri url = webResourceRequest.getUrl();
        RuntimeChecks.checkValue(url, "getUrl(...)");
        return activity.handleWebViewNavigation(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Object uri;
        RuntimeChecks.checkParameter(webView, "view");
        RuntimeChecks.checkParameter(url, "url");
        try {
            uri = Uri.parse(url);
        } catch (Throwable error) {
            uri = new Failure(error);
        }
        // Parse errors become null, so the check below cancels the navigation instead of throwing.
        if (uri instanceof Failure) uri = null;
        android.net.Uri parsed = (android.net.Uri) uri;
        if (parsed == null) return true;
        return activity.handleWebViewNavigation(parsed);
    }
}
