/*
 * Checks a JSON text of city walking data and throws IllegalArgumentException with a Chinese
 * message at the first problem, returning nothing on success. Each top-level key is one city
 * object whose category, time zone, country code, optional localized names and hotspot array are
 * checked in that order. Categories are counted across cities, and the whole document needs at
 * least three distinct ones.
 */
package app.ixrebex.overlay;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import v1.f_2;

public abstract class CityDataValidator {
    /**
     * Keys start with a lowercase letter and run 1 to 32 characters of lowercase letters, digits,
     * underscore or hyphen.
     */
    public static final f_2 CITY_KEY_PATTERN = new f_2("^[a-z][a-z0-9_-]{0,31}$");

    public static String normalizeCategory(String value) {
        if (value == null) {
            return null;
        }
        // Trimming and lowercasing happen before the pattern, so " Park " becomes "park" and
        // passes, while "1park" returns null.
        String normalized = kotlin.text.StringsKt.trim(value).toString().toLowerCase(Locale.ROOT);
        return CITY_KEY_PATTERN.b(normalized) ? normalized : null;
    }

    public static void validateCityData(String raw) {
        G1.c_2 root;
        try {
            root = new G1.c_2(raw);
        } catch (Exception exception) {
            throw new IllegalArgumentException("城市散步資料不是有效的 JSON。", exception);
        }
        // A parsed object with no keys is refused.
        if (root.a.size() <= 0) {
            throw new IllegalArgumentException("城市散步資料不可為空。");
        }
        Map<String, Integer> categories = new LinkedHashMap<>();
        Iterator<String> cityKeys = root.k();
        while (cityKeys.hasNext()) {
            String cityKey = cityKeys.next();
            G1.c_2 city = root.q(cityKey);
            if (city == null) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 的格式無效。");
            }
            String category = normalizeCategory(city.t("category", ""));
            if (category == null) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 缺少有效分類。");
            }
            String timeZone = city.t("timeZone", "");
            if (v1.q_2.X(timeZone)) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 缺少時區。");
            }
            String country = city.t("countryCode", "");
            // Case is not checked here, so "tw" and "TW" both pass.
            boolean validCountry = Pattern.compile("^[A-Za-z]{2}$").matcher(country).matches();
            if (!validCountry) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 缺少有效國家代碼。");
            }
            if (v1.q_2.W(city.t("countryCode", ""), "CN")) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 不得包含中國大陸點位。");
            }
            G1.c_2 names = city.q("names");
            // Names are optional. When present, every locale key must look like a language tag
            // such as "en" or "zh-Hant", and every trimmed name must have 1 to 100 characters.
            if (names != null) {
                Iterator<String> localeKeys = names.k();
                while (localeKeys.hasNext()) {
                    String locale = localeKeys.next();
                    boolean validLocale = Pattern.compile("^[A-Za-z]{2,3}(?:-[A-Za-z0-9]{2,8})*$").matcher(locale).matches();
                    if (!validLocale) {
                        throw new IllegalArgumentException("城市散步資料 " + cityKey + " 的語言代碼無效。");
                    }
                    String localizedName = kotlin.text.StringsKt.trim(names.t(locale, "")).toString();
                    if (localizedName.length() <= 0 || localizedName.length() > 100) {
                        throw new IllegalArgumentException("城市散步資料 " + cityKey + " 的多語名稱無效。");
                    }
                }
            }
            G1.a_2 hotspots = city.p("hotspots");
            if (hotspots == null) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 缺少路徑節點。");
            }
            // Hotspot counts of 8 to 100 inclusive pass, while 7 or 101 entries fail.
            if (8 > hotspots.a.size() || hotspots.a.size() >= 101) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 的路徑節點數必須為 8 至 100。");
            }
            // Coordinates are keyed at six decimals, so repeats collapse: ten hotspots of which
            // three repeat earlier points leave seven keys and fail the check below.
            LinkedHashSet<String> coordinates = new LinkedHashSet<>();
            for (int index = 0; index < hotspots.a.size(); index++) {
                G1.a_2 hotspot = hotspots.g(index);
                if (hotspot == null) {
                    throw new IllegalArgumentException("城市散步資料 " + cityKey + " 第 " + (index + 1) + " 個節點格式無效。");
                }
                // Each hotspot is an array read as latitude, longitude and name, and elements
                // after the third are ignored.
                if (hotspot.a.size() < 3) {
                    throw new IllegalArgumentException("城市散步資料 " + cityKey + " 第 " + (index + 1) + " 個節點格式無效。");
                }
                double latitude = hotspot.f(0);
                double longitude = hotspot.f(1);
                String name = kotlin.text.StringsKt.trim(hotspot.j(2)).toString();
                boolean validCoordinate = Double.isFinite(latitude)
                    && Double.isFinite(longitude)
                    && latitude >= -90.0 && latitude <= 90.0
                    && longitude >= -180.0 && longitude <= 180.0;
                if (!validCoordinate) {
                    throw new IllegalArgumentException("城市散步資料 " + cityKey + " 第 " + (index + 1) + " 個節點座標無效。");
                }
                if (name.length() <= 0 || name.length() > 200) {
                    throw new IllegalArgumentException("城市散步資料 " + cityKey + " 第 " + (index + 1) + " 個節點名稱無效。");
                }
                coordinates.add(String.format(Locale.US, "%.6f,%.6f", latitude, longitude));
            }
            if (coordinates.size() < 8) {
                throw new IllegalArgumentException("城市散步資料 " + cityKey + " 的有效節點不足。");
            }
            // The per-category count starts at zero for a first occurrence, and only the number of
            // distinct keys is checked after the loop.
            Integer count = categories.get(category);
            if (count == null) {
                count = 0;
            }
            categories.put(category, count + 1);
        }
        // Three cities sharing one category fail here even if each is otherwise valid.
        if (categories.size() < 3) {
            throw new IllegalArgumentException("城市散步資料至少需要三個非空分類。");
        }
    }
}
