/*
 * Keeps a favorites list as one JSON text under key favorites_v1 in the preferences file
 * ixrebex_favorites. Each operation loads the whole list, scans it, and writes the whole list back
 * with apply. An entry is identified by its label value, or by its name value when v1.q_2.X
 * accepts the label.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;

public final class FavoritesStore {
    public final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        // Mode 0 is MODE_PRIVATE. Using the application context means the store does not hold on
        // to the caller's context.
        this.prefs = context.getApplicationContext().getSharedPreferences("ixrebex_favorites", 0);
    }

    /**
     * Returns the first entry whose identifying text equals nameZh, leaving its stored lat and lng
     * untouched even if the arguments differ. Only when nothing matches does it append a new
     * entry, with label and name both set to nameZh plus the coordinates and a millisecond
     * timestamp, and save the list.
     */
    public final G1.c_2 findOrAddFavorite(double lat, double lng, String nameZh) {
        G1.a_2 favorites = loadFavorites();
        int size = favorites.a.size();
        for (int i = 0; i < size; i++) {
            G1.c_2 jsonObject = favorites.c(i);
            String string = jsonObject.t("label", "");
            if (v1.q_2.X(string)) {
                string = jsonObject.t("name", "");
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(string, nameZh)) {
                return jsonObject;
            }
        }
        G1.c_2 favorite = new G1.c_2();
        favorite.v(nameZh, "label");
        favorite.v(nameZh, "name");
        favorite.v(lat, "lat");
        favorite.v(lng, "lng");
        favorite.v(System.currentTimeMillis(), "ts");
        favorites.l(favorite);
        this.prefs.edit().putString("favorites_v1", favorites.toString()).apply();
        return favorite;
    }

    public final G1.a_2 loadFavorites() {
        // A missing key reads as an empty list. Text that cannot be parsed also yields an empty
        // list, so the next add overwrites the unreadable stored value.
        String raw = this.prefs.getString("favorites_v1", "[]");
        if (raw == null) {
            raw = "[]";
        }
        try {
            return new G1.a_2(raw);
        } catch (Throwable e) {
            return new G1.a_2();
        }
    }

    /**
     * Drops every matching entry, not just the first, and writes only when at least one entry was
     * removed; the return value reports whether anything was removed.
     */
    public final boolean removeFavorite(String nameZh) {
        G1.a_2 favorites = loadFavorites();
        G1.a_2 jsonArray = new G1.a_2();
        int size = favorites.a.size();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            G1.c_2 jsonObject = favorites.c(i);
            String string = jsonObject.t("label", "");
            if (v1.q_2.X(string)) {
                string = jsonObject.t("name", "");
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(string, nameZh)) {
                found = true;
            } else {
                jsonArray.l(jsonObject);
            }
        }
        if (found) {
            this.prefs.edit().putString("favorites_v1", jsonArray.toString()).apply();
        }
        return found;
    }
}
