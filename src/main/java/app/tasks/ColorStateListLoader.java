package app.tasks;

import android.content.res.ColorStateList;
import android.content.res.Resources;

/** ResourcesCompat's fallback: the framework loads the ColorStateList. */
public final class ColorStateListLoader {
    public static ColorStateList load(Resources resources, int id, Resources.Theme theme) {
        return resources.getColorStateList(id, theme);
    }
}
