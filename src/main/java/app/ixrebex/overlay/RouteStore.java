/*
 * Stores routes as JSON text in three AtomicFiles in the app files directory: a favorites library,
 * the current route and the last walk. All writes go through writeFile and all reads through
 * readFile, and single routes pass RouteDialogs.validateRoute on both save and load. Storage and
 * parse failures surface as RouteStorageException with code route_storage_error. The public
 * instance methods other than loadLibrary take the static LOCK, and findRoute reaches loadLibrary
 * while holding it.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import com.esri.core.geometry.CompatUtils;

import collections.ArrayUtils;
import collections.CollectionUtils;
import json.JsonArray;
import json.JsonObject;
import ranges.IndexIterator;
import ranges.IndexRange;
import kotlin.text.Charsets;
import text.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class RouteStore {
    public final Context context;
    public final AtomicFile favoritesFile;
    public final AtomicFile currentFile;
    public final AtomicFile lastWalkFile;
    /**
     * Static, so separate RouteStore instances over the same files still serialize.
     */
    public static final Object LOCK = new Object();

    /**
     * Copies every library object into a list, then scans it linearly and returns the first route
     * whose id equals the argument, or null when none matches.
     */
    public final JsonObject findRoute(String id) {
        synchronized (LOCK) {
            JsonArray library = this.loadLibrary();
            // The half-open range 0 to size covers every library index once.
            IndexRange indices = RouteDialogs.toRangeExclusive(0, library.values.size());
            ArrayList routes = new ArrayList<>(CollectionUtils.sizeOrDefault(indices));
            IndexIterator iterator = indices.iterator();
            while (iterator.hasNext) {
                routes.add(library.getObject(iterator.nextIndex()));
            }

            int count = routes.size();
            for (int index = 0; index < count; index++) {
                JsonObject route = (JsonObject) routes.get(index);
                if (route.getString("id").equals(id)) {
                    return route;
                }
            }
            return null;
        }
    }

    public final JsonObject saveCurrent(JsonObject input) {
        synchronized (LOCK) {
            // The validated copy, not the input, is both written and returned, and a validation
            // failure throws before anything is written.
            JsonObject routeJson = RouteDialogs.validateRoute(input);
            writeFile(this.currentFile, routeJson.toString());
            return routeJson;
        }
    }

    public final void saveLastWalk(JsonObject input) {
        synchronized (LOCK) { writeFile(this.lastWalkFile, RouteDialogs.validateRoute(input).toString()); }
    }

    public final JsonObject loadRoute(boolean lastWalk) {
        synchronized (LOCK) {
            // A null read means the chosen file has never been written, so no route is restored.
            String contents = readFile(lastWalk ? this.lastWalkFile : this.currentFile);
            if (contents == null) {
                return null;
            }
            try {
                return RouteDialogs.validateRoute(new JsonObject(contents));
            } catch (Exception ex) {
                // Parse or validation failures are wrapped and the file is left as it was.
                throw new RouteStorageException("route_storage_error", "Cannot restore the last route. Original data was preserved.", ex);
            }
        }
    }

    // Falls back to the legacy preferences store and migrates it into the favorites file.
    public final JsonArray loadLibrary() {
        AtomicFile favorites = this.favoritesFile;
        String stored = readFile(favorites);
        String source;
        if (stored == null) {
            // Mode 0 is MODE_PRIVATE, and a missing legacy key yields an empty list.
            SharedPreferences legacyPrefs = this.context.getSharedPreferences("ixrebex_routes", 0);
            source = "[]";
            String legacy = legacyPrefs.getString("routes_v1", "[]");
            if (legacy != null) {
                source = legacy;
            }
        } else {
            source = stored;
        }

        JsonArray library = new JsonArray();

        try {
            JsonArray parsed = new JsonArray(source);
            // Insertion-ordered set of ids already seen, used to reject duplicates.
            Set seen = new LinkedHashSet<>();
            int size = parsed.values.size();
            for (int index = 0; index < size; index++) {
                JsonObject route = parsed.getObject(index);
                String id = route.getString("id");
                // Each id must be non-blank, at most 100 characters and unique. For example, two
                // entries with id "a" fail the whole library instead of dropping one.
                if (StringUtils.isBlank(id) || id.length() > 100 || !seen.add(id)) {
                    throw new IllegalArgumentException("Invalid or duplicate route ID.");
                }
                JsonObject validatedRoute = RouteDialogs.validateRoute(route);
                // The id and the timestamp are written back onto the validated copy, with ts
                // defaulting to 0 when absent.
                validatedRoute.put(id, "id");
                validatedRoute.put(route.optLong("ts", 0L), "ts");
                library.put(validatedRoute);
            }
        } catch (Exception ex) {
            // Any bad entry aborts the entire load, and neither the favorites file nor the legacy
            // preferences are modified.
            throw new RouteStorageException("route_storage_error", "Invalid route library. Original data was preserved; contact support.", ex);
        }

        // Migration happens only when the favorites file is absent and the legacy list is
        // non-empty. An empty legacy list writes nothing, so the next load checks the preferences
        // again.
        if (stored == null && library.values.size() > 0) {
            writeFile(favorites, library.toString());
        }
        return library;
    }

    public static void writeFile(AtomicFile file, String contents) {
        FileOutputStream stream = null;

        try {
            // AtomicFile writes to a side file and swaps it in on finishWrite, so the previous
            // contents survive until the new write completes.
            stream = file.startWrite();
            byte[] bytes = contents.getBytes(Charsets.UTF_8);
            stream.write(bytes);
            // The data is flushed to disk before the swap so a crash cannot leave a renamed but
            // empty file.
            stream.getFD().sync();
            file.finishWrite(stream);
        } catch (Exception ex) {
            // failWrite discards the partial side file, keeping the last good contents, before the
            // error is rethrown.
            file.failWrite(stream);
            throw new RouteStorageException("route_storage_error", "Route was not saved. Check available device storage.", ex);
        }
    }

    // Returns null when the file has never been written.
    public static String readFile(AtomicFile file) {
        String text;
        // try-with-resources closes the reader on every path, and the text is decoded as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.openRead(), Charsets.UTF_8), 8192)) {
            text = CompatUtils.readText(reader);
        } catch (FileNotFoundException ex) {
            // A missing stream while the base file exists means it cannot be opened, which is an
            // error; a truly absent file yields null.
            if (file.getBaseFile().exists()) {
                throw new RouteStorageException("route_storage_error", "Cannot read route storage. Check file permissions.", ex);
            }
            return null;
        } catch (IOException ex) {
            throw new RouteStorageException("route_storage_error", "Cannot read route storage. Original data was preserved.", ex);
        }
        return text;
    }

    /**
     * Routes match when name, speed, loop and repeat_count are equal and the points arrays
     * serialize to identical JSON text, so order and number formatting of points matter. Each of
     * the four keys must be present in r1.
     */
    public static boolean sameRoute(JsonObject r1, JsonObject r2) {
        List keys = ArrayUtils.asList(new String[] {"name", "speed", "loop", "repeat_count"});
        Iterator iterator = keys.iterator();

        do {
            if (!iterator.hasNext()) {
                return Objects.equals(r1.getArray("points").toString(), r2.getArray("points").toString());
            }

            String key = (String) iterator.next();
            if (!r1.get(key).equals(r2.get(key))) {
                return false;
            }
        } while (true);
    }

    public RouteStore(Context context) {
        // The application context is kept so the store does not retain an Activity, and the three
        // files live under its private files directory.
        this.context = context.getApplicationContext();
        this.favoritesFile = new AtomicFile(new File(this.context.getFilesDir(), "route-favorites.json"));
        this.currentFile = new AtomicFile(new File(this.context.getFilesDir(), "route-current.json"));
        this.lastWalkFile = new AtomicFile(new File(this.context.getFilesDir(), "route-last-walk.json"));
    }
}
