/*
 * Maps a latitude and longitude to a zone string from offline asset data, returning null for
 * out-of-range input or when no boundary matches. On first use it reads an index asset, checks its
 * format, version and coverage, and keeps a sorted list of boundaries, each with an id, a string
 * and four bounding values. Each lookup filters boundaries by bounding box, then loads and tests
 * the matching polygon asset on demand. The index, parsed polygons and results live in static
 * fields, and the lookup method is synchronized on the instance.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.Charsets;

import collections.ListUtils;

import comparisons.ChainedComparator;

import core.SpatialReferenceFactory;

import holders.ValueHolder;

import json.JsonArray;
import json.JsonObject;

import parsing.JsonReader;

import streaming.JsonReaderFactory;

public final class TimeZoneLocator {
    public static final TimeZoneLocator INSTANCE = new TimeZoneLocator();
    public static List<Boundary> CACHED_ZONES;
    public static final com.esri.core.geometry.x0_2 WGS84 = SpatialReferenceFactory.create(4326);
    public static final JsonReaderFactory JSON = new JsonReaderFactory();
    /**
     * Holds one polygon, so repeated lookups inside the same boundary skip re-parsing, while a
     * lookup in another boundary evicts it.
     */
    public static final LruCache<Integer, com.esri.core.geometry.t_2> POLYGON_CACHE =
            new LruCache<>(1);
    public static final LruCache<String, String> RESULT_CACHE = new LruCache<>(256);

    public synchronized String lookupTimeZone(Context context, double latitude, double longitude) {
        try {
            // NaN, infinite or out-of-range coordinates yield null without touching any asset.
            if(!Double.isFinite(latitude)||!Double.isFinite(longitude)||latitude<-90||latitude>90||longitude<-180||longitude>180)return null;
            // The key is the plain concatenation, so 25.03 and 121.56 give "25.03,121.56"; 0.0 and
            // -0.0 produce different keys.
            String key=latitude+","+longitude; String cached=RESULT_CACHE.get(key); if(cached!=null)return cached;
            List<Boundary> zones=CACHED_ZONES; if(zones==null) {
                InputStream stream = context.getAssets().open("timezones/index.json");
                Charset charset = Charsets.UTF_8;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset), 8192)) {
                    JsonObject index = new JsonObject(com.esri.core.geometry.J0_2.A(reader));
                    // An incompatible index aborts the lookup with an exception instead of
                    // returning wrong zones.
                    if (index.getInt("format") != 2 || !index.getString("version").equals("1.2026.3")
                            || !index.getString("coverage").equals("land-and-ocean"))
                        throw new IllegalStateException("Offline timezone data is incompatible; update Pik Flyer");
                    JsonArray polygons = index.getJsonArray("polygons");
                    int size = polygons.values.size();
                    ArrayList<Boundary> boundaries = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        JsonArray row = polygons.getJsonArray(i);
                        // The id may arrive as a number or as numeric text; anything else fails
                        // with a format error naming column 0.
                        Object idValue = row.get(0);
                        int id;
                        if (idValue instanceof Number) {
                            id = ((Number) idValue).intValue();
                        } else {
                            try {
                                id = Integer.parseInt(idValue.toString());
                            } catch (Exception e) {
                                throw JsonArray.wrongValueFormat(0, "int", idValue, e);
                            }
                        }
                        boundaries.add(new Boundary(id, row.getString(1), row.getDouble(2), row.getDouble(3),
                                row.getDouble(4), row.getDouble(5)));
                    }
                    // The loop below returns the first boundary that matches, so this sort order
                    // decides which zone wins where boundaries overlap.
                    zones = ListUtils.sortedWith(boundaries, new ChainedComparator(new MatchOrderComparator(1), 3));
                }
                CACHED_ZONES = zones;
            }
            // -180 and 180 are the same meridian; folding -180 to 180 lets it pass a bounding box
            // whose east edge is 180.
            double x=longitude==-180.0?180.0:longitude;
            com.esri.core.geometry.e0_2 point=new com.esri.core.geometry.e0_2(0);
            point.a=com.esri.core.geometry.J0_2.k(); point.x(x,latitude);
            // The bounding box check is a cheap filter that avoids loading polygons that cannot
            // contain the point.
            for(Boundary z:zones) { if(x<z.west||x>z.east||latitude<z.south||latitude>z.north)continue; com.esri.core.geometry.t_2 polygon =
                    POLYGON_CACHE.get(z.boundaryId);
                if(polygon==null) {
                    try (InputStream in = context.getAssets().open("timezones/"+z.boundaryId+".json");
                         JsonReader reader = JSON.createReader(in)) {
                        reader.nextToken();
                        com.esri.core.geometry.T_2 importer = (com.esri.core.geometry.T_2)
                                com.esri.core.geometry.P_2.k0(com.esri.core.geometry.I_2.ImportFromGeoJson);
                        ValueHolder source = new ValueHolder(17, false);
                        source.value = reader;
                        polygon = com.esri.core.geometry.T_2.a(source).a;
                    }
                    POLYGON_CACHE.put(z.boundaryId, polygon);
                }
                com.esri.core.geometry.L_2 contains = (com.esri.core.geometry.L_2)
                        com.esri.core.geometry.P_2.k0(com.esri.core.geometry.I_2.Contains);
                // A boundary matches when the call with code 1 succeeds or, failing that, the call
                // with code 8; only when both fail does the loop move on.
                if(!com.esri.core.geometry.m0.S(polygon,point,WGS84,1)) {
                    com.esri.core.geometry.W_2 touches = (com.esri.core.geometry.W_2)
                            com.esri.core.geometry.P_2.k0(com.esri.core.geometry.I_2.Touches);
                    if(!com.esri.core.geometry.m0.S(polygon,point,WGS84,8))continue;
                }
                RESULT_CACHE.put(key,z.zone); return z.zone;
            }
            // Misses are not cached, so an unmatched coordinate repeats the full scan on each
            // call.
            return null;
        } catch (Throwable thrown) {
            // Asset I/O and parse failures propagate as they are, without being wrapped or
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked I/O failures without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
