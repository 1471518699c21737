package fonts;

import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

/** androidx.core FontsContractCompat.FontInfo with its result code and uri as fields. */
public final class FontResult {
    public final FontsContractCompat.FontInfo info;
    public final int resultCode;
    public final Uri uri;

    public FontResult(FontsContractCompat.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
        this.uri = info.getUri();
    }
}
