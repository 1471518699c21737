package webassets;

import androidx.core.util.Pair;
import androidx.webkit.WebViewAssetLoader;

/** androidx.webkit's PathMatcher input: a path such as "/assets/" and the handler that serves it. */
public final class PathRoute extends Pair<String, WebViewAssetLoader.PathHandler> {
	public PathRoute(String path, WebViewAssetLoader.PathHandler handler) { super(path, handler); }
}
