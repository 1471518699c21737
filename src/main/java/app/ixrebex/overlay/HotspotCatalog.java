/*
 * Turns a JSON catalog of cities, keyed by id, into a list of LandCity objects, each holding
 * de-duplicated LandPoint coordinates. A city is kept only if its country is not in
 * blockedCountries, its time-zone id is in the lazily loaded id set, and that zone currently has
 * the user's UTC offset. parseCatalog keeps no state of its own apart from the two static fields,
 * which are read for every city. A bad offset or unparsable JSON throws IllegalArgumentException,
 * while malformed entries inside the catalog are skipped quietly.
 */
package app.ixrebex.overlay;

import kotlin.collections.ArraysKt;
import com.esri.core.geometry.CompatUtils;
import core.LazyHolder;
import json.JsonArray;
import json.JsonObject;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class HotspotCatalog {
    /**
     * Matched against the catalog's country code after it is upper-cased with Locale.US, so a
     * lower-case "ru" is blocked too.
     */
    public static final Set blockedCountries = ArraysKt.toSet(new String[]{"BY", "CN", "CU", "IR", "KP", "RU", "SY"});

    /**
     * Holds the set of accepted time-zone ids, built by LazySupplier.ZONE_IDS_SUPPLIER in the
     * static block below and cast to Set on each lookup.
     */
    public static final LazyHolder timeZoneIds;

    static {
        LazySupplier loader = LazySupplier.ZONE_IDS_SUPPLIER;
        timeZoneIds = new LazyHolder(loader);
    }

    /**
     * Cities come back in the order catalog.keys() yields them, and the list is empty when none
     * qualify. nowMillis sets the instant used for the zone offset, so the same catalog can give
     * different cities on either side of a daylight-saving change.
     */
    public static ArrayList parseCatalog(String rawCatalog, double userOffset, long nowMillis, Locale locale) {
        // The offset must be finite and within -14 to 14 hours inclusive.
        if (Double.isInfinite(userOffset) || Double.isNaN(userOffset) || !(-14.0 <= userOffset) || !(userOffset <= 14.0))
        {
            throw new IllegalArgumentException("\u4f7f\u7528\u8005\u6642\u5340\u504f\u79fb\u7121\u6548\u3002");
        }
        JsonObject catalog;
        try
        {
            // A parse failure is rethrown as IllegalArgumentException with the parser's exception
            // kept as the cause.
            catalog = new JsonObject(rawCatalog);
        } catch (Exception error)
        {
            throw new IllegalArgumentException("\u76ae\u76ae\u56de\u5bb6\u7684\u9678\u5730\u8cc7\u6599\u4e0d\u662f\u6709\u6548 JSON\u3002", error);
        }
        ArrayList cities = new ArrayList<>();
        for (Iterator cityIds = catalog.keys(); cityIds.hasNext();)
        {
            String cityId = (String) cityIds.next();
            JsonObject cityJson = catalog.optObject(cityId);
            // Keys whose value yields no object are skipped rather than failing the whole catalog.
            if (cityJson == null) {
                continue;
            }
            JsonArray point;
            String upperAsciiCase = cityJson.optString("countryCode", "").toUpperCase(Locale.US);
            if (blockedCountries.contains(upperAsciiCase)) {
                continue;
            }
            // Surrounding whitespace is trimmed before the id is looked up, and an id missing from
            // the set drops the city.
            String timeZoneId = StringsKt.trim(cityJson.optString("timeZone", "")).toString();
            if (!((Set) timeZoneIds.get()).contains(timeZoneId)) {
                continue;
            }
            // Only cities whose zone currently has the user's UTC offset are kept
            double offsetHours = TimeZone.getTimeZone(timeZoneId).getOffset(nowMillis) / 3.6E06;
            // A tolerance of 0.01 hours absorbs floating-point error, so a zone at 19800000 ms
            // matches a userOffset of 5.5.
            if (Math.abs(offsetHours - userOffset) > 0.01) {
                continue;
            }
            JsonArray landHotspots = cityJson.optArray("hotspots");
            if (landHotspots == null) {
                continue;
            }
            ArrayList points = new ArrayList<>();
            HashSet seenPoints = new HashSet<>();
            int i = 0;
            // The length is read once, and elements that are not arrays are skipped.
            int length = landHotspots.values.size();
            while (i < length)
            {
                point = landHotspots.optArray(i);
                if (point == null)
                {
                    i++;
                    continue;
                }
                // Each point is read as [latitude, longitude].
                double latitude = point.optDouble(0);
                double longitude = point.optDouble(1);
                // A point is kept only when both values are finite, latitude is within ±90,
                // longitude is within ±180, and the pair is not exactly (0, 0).
                if (!Double.isInfinite(latitude) && !Double.isNaN(latitude) && !Double.isInfinite(longitude) && !Double.isNaN(longitude) && ((-90.0 <= latitude && latitude <= 90.0) && (-180.0 <= longitude && longitude <= 180.0)) && (latitude != 0.0 || longitude != 0.0)) {
                    // The key rounds to six decimals, so near-identical points collapse into one;
                    // for example, 25.0330001 and 25.0330004 both become "25.033000,…" and only
                    // the first is added.
                    String coordinateKey = String.format(Locale.US, "%.6f,%.6f", Arrays.copyOf(new Object[]{ Double.valueOf(latitude), Double.valueOf(longitude) }, 2));
                    if (seenPoints.add(coordinateKey)) {
                        points.add(new LandPoint(latitude, longitude));
                    }
                }
                i++;
            }
            // A city whose points all failed validation or were duplicates is left out.
            if (!points.isEmpty())
            {
                String name = CompatUtils.getLocalizedName(cityJson, locale, cityId);
                cities.add(new LandCity(cityId, name, points));
            }
        }
        return cities;
    }
}
