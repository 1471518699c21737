package app.tasks;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/** androidx.core ResourcesCompat.FontCallback whose posted success step applies the fetched typeface. */
public abstract class FontApplier extends ResourcesCompat.FontCallback {
    public void applyTypeface(Typeface typeface) {
        onFontRetrieved(typeface);
    }
}
