/*
 * Stores, validates and applies the overlay look, which is one of "classic", "black" or "white"
 * and is kept in the "ixrebex_ui_theme" preferences. Every entry point passes the name through
 * normalizeTheme, so a missing or unknown name resolves to "white". The lookups for accent,
 * background, palette and dialog style each test "black", then "white", and treat everything else
 * as classic.
 */
package app.ixrebex.overlay;

import B0.f_2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import java.util.Locale;
import java.util.Set;

public final class UiTheme {
  /**
   * These are the only names normalizeTheme keeps after trimming and lower-casing.
   */
  public static final Set THEMES = T.q_2.d0(new String[] {"classic", "black", "white"});

  public static final int accentColor(String theme) {
    String normalized = normalizeTheme(theme);
    if (normalized.equals("black")) {
      return Color.rgb(120, 238, 225);
    }
    if (normalized.equals("white")) {
      return Color.rgb(209, 243, 46);
    }
    return Color.rgb(219, 255, 0);
  }

  public static final AlertDialog.Builder createThemedDialogBuilder(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    Context context2 = builder.getContext();
    Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
    // The style is applied to builder.getContext(), the themed context the dialog will be created
    // from, so the saved look reaches the dialog.
    applyTheme(context2, loadSavedTheme(context2));
    return builder;
  }

  public static final f_2 createThemedDialog(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    String theme = loadSavedTheme(context);
    // Light and other themes start from different base style ids. The wrapper carries its own
    // theme object, so applyTheme below styles the wrapper rather than the caller's context.
    int themeId = isLightTheme(theme) ? 2131886655 : 2131886648;
    Context themedContext = new androidx.appcompat.view.ContextThemeWrapper(context, themeId);
    applyTheme(themedContext, theme);
    return new f_2(themedContext, 2131886514);
  }

  public static final void applyTheme(Context context, String theme) {
    Intrinsics.checkNotNullParameter(theme, "theme");
    Resources.Theme theme2 = context.getTheme();
    String normalized = normalizeTheme(theme);
    int themeId =
        normalized.equals("black")
            ? 2131886516
            : normalized.equals("white") ? 2131886517 : 2131886515;
    // Passing force as true lets the style's attributes override ones the theme already sets.
    theme2.applyStyle(themeId, true);
  }

  public static final String loadSavedTheme(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Reads the name in private mode and defaults to "white" when nothing is stored. An
    // unrecognized stored value also comes back as "white".
    return normalizeTheme(
        context
            .getSharedPreferences("ixrebex_ui_theme", 0)
            .getString("theme", "white"));
  }

  public static final boolean isLightTheme(String theme) {
    Intrinsics.checkNotNullParameter(theme, "theme");
    return normalizeTheme(theme).equals("white");
  }

  /**
   * Trims and lower-cases the name, then keeps it only if it is in THEMES. For example, "  Black "
   * becomes "black", while "dark" or null returns "white".
   */
  public static final String normalizeTheme(String theme) {
    String normalized;
    if (theme != null) {
      String trimmed = StringsKt.trim(theme).toString();
      if (trimmed != null) {
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        normalized = trimmed.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(normalized, "toLowerCase(...)");
      } else {
        normalized = null;
      }
    } else {
      normalized = null;
    }
    if (normalized != null && THEMES.contains(normalized)) {
      return normalized;
    }
    return "white";
  }

  /**
   * Each branch passes fifteen colours in OverlayPalette's constructor order. Every parameter is
   * an int, so a swapped pair still compiles and only shows up on screen.
   */
  public static final OverlayPalette paletteFor(String theme) {
    String normalized = normalizeTheme(theme);
    if (normalized.equals("black")) {
      return new OverlayPalette(
          Color.rgb(26, 34, 35),
          Color.rgb(40, 51, 53),
          Color.rgb(57, 75, 77),
          Color.rgb(58, 74, 76),
          Color.rgb(238, 246, 246),
          Color.rgb(166, 186, 187),
          Color.rgb(146, 169, 170),
          accentColor("black"),
          Color.rgb(14, 41, 38),
          Color.rgb(245, 210, 114),
          Color.rgb(141, 227, 163),
          Color.rgb(255, 152, 132),
          Color.argb(42, 255, 152, 132),
          Color.rgb(40, 51, 53),
          accentColor("black"));
    }
    if (normalized.equals("white")) {
      return new OverlayPalette(
          -1,
          Color.rgb(231, 237, 230),
          Color.rgb(207, 221, 205),
          Color.rgb(181, 194, 181),
          Color.rgb(23, 37, 30),
          Color.rgb(84, 101, 93),
          Color.rgb(92, 111, 102),
          accentColor("white"),
          Color.rgb(22, 33, 5),
          Color.rgb(120, 87, 0),
          Color.rgb(0, 123, 117),
          Color.rgb(183, 45, 28),
          Color.argb(28, 183, 45, 28),
          Color.rgb(231, 237, 230),
          accentColor("white"));
    }
    return new OverlayPalette(
        Color.rgb(23, 27, 24),
        Color.rgb(35, 40, 33),
        Color.rgb(58, 68, 48),
        Color.rgb(59, 67, 54),
        Color.rgb(241, 245, 233),
        Color.rgb(170, 182, 164),
        Color.rgb(150, 164, 143),
        accentColor("classic"),
        Color.rgb(17, 21, 7),
        Color.rgb(245, 210, 114),
        Color.rgb(111, 224, 213),
        Color.rgb(255, 136, 118),
        Color.argb(38, 255, 136, 118),
        Color.rgb(35, 40, 33),
        accentColor("classic"));
  }

  public static final String saveTheme(Context context, String theme) {
    Intrinsics.checkNotNullParameter(context, "context");
    String normalized = normalizeTheme(theme);
    // Stores and returns the normalized name, not the raw input. commit() writes synchronously and
    // reports the outcome, so a failed write throws instead of going unnoticed.
    if (context
        .getSharedPreferences("ixrebex_ui_theme", 0)
        .edit()
        .putString("theme", normalized)
        .commit()) {
      return normalized;
    }
    throw new IllegalStateException("無法儲存外觀設定，請確認裝置儲存空間後再試。");
  }

  public static final int backgroundColor(String theme) {
    String normalized = normalizeTheme(theme);
    if (normalized.equals("black")) {
      return Color.rgb(16, 21, 22);
    }
    if (normalized.equals("white")) {
      return Color.rgb(245, 247, 243);
    }
    // This branch is reached only for "classic", the one other name normalizeTheme can return.
    return Color.rgb(12, 14, 13);
  }
}
