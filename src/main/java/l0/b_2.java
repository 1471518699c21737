package l0;

import androidx.core.util.Pair;
import androidx.webkit.WebViewAssetLoader;

/** androidx.webkit's PathMatcher input: a path such as "/assets/" and the handler that serves it. */
public final class b_2 extends Pair<String, WebViewAssetLoader.PathHandler> {
	public b_2(String path, WebViewAssetLoader.PathHandler handler) { super(path, handler); }
}
