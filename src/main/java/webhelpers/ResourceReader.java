package webhelpers;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * androidx.webkit's AssetHelper as the /res/ handler reads with it: the app's resources, served by
 * ResourcesPathHandler. kind is the reader kind the app builds (1), which selects nothing here.
 */
public final class ResourceReader implements WebViewAssetLoader.PathHandler {
	private final WebViewAssetLoader.ResourcesPathHandler resources;

	public ResourceReader(Context context, int kind) { resources = new WebViewAssetLoader.ResourcesPathHandler(context); }

	@Override
	public WebResourceResponse handle(String path) { return resources.handle(path); }
}
