package app.ixrebex.overlay;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * The preview page's client: serves only the preview's own assets (anything else gets a 404),
 * never navigates, hands the points, locale and options to the page once it has loaded, and falls
 * back to the error text when the page fails.
 */
public final class CoordinatePreviewClient extends WebViewClient {
	private final com.esri.core.geometry.m0 interceptor;
	private final CoordinatePreviewView view;
	private final G1.a_2 coordinates;
	private final String locale;

	public CoordinatePreviewClient(com.esri.core.geometry.m0 interceptor, CoordinatePreviewView view, G1.a_2 coordinates, String locale) {
		this.interceptor = interceptor;
		this.view = view;
		this.coordinates = coordinates;
		this.locale = locale;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
		Uri url = request.getUrl();
		if ("https".equals(url.getScheme()) && "appassets.androidplatform.net".equals(url.getHost())
				&& CoordinatePreviewView.ASSET_PATHS.contains(url.getPath())) {
			WebResourceResponse response = interceptor.V(url);
			if (response != null) return response;
		}
		return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		return true;
	}

	/** The page's showCoordinatePreview answers true once it has drawn; anything else shows the fallback. */
	@Override
	public void onPageFinished(WebView webView, String url) {
		if (view.webView != webView) return;
		webView.evaluateJavascript("showCoordinatePreview(" + coordinates + "," + locale + "," + view.options + ")", result -> {
			if (!"true".equals(result)) view.showFallback();
		});
	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
		if (request.isForMainFrame()) view.showFallback();
	}

	@Override
	public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
		if (request.isForMainFrame()) view.showFallback();
	}

	@Override
	public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
		view.showFallback();
		return true;
	}
}
