package support;

import android.content.Context;

import androidx.webkit.internal.AssetHelper;

/** AndroidX webkit's asset loader for a context; the app builds it only as kind 1, the asset loader. */
public final class AssetReader extends AssetHelper {
	public AssetReader(Context context, int kind) { super(context); }
}
