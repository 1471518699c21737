package webassets;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * androidx.webkit's AssetsPathHandler for new AssetPathHandler(context); one made without a context
 * serves through the reader set on it (the app's /res/ handler).
 */
public final class AssetPathHandler implements WebViewAssetLoader.PathHandler {
	public WebViewAssetLoader.PathHandler reader;

	public AssetPathHandler(Context context) { reader = new WebViewAssetLoader.AssetsPathHandler(context); }

	public AssetPathHandler() {}

	@Override
	public WebResourceResponse handle(String path) { return reader.handle(path); }
}
