/*
 * Exercises RouteStore in two ways: through the launched page's "routes" bridge call, and directly
 * on the app's files. Saving the same route twice through the page must return one id. It must
 * also leave a one-entry library whose name, points, timestamp and id lookup match the first
 * reply. The last-walk test writes JSON straight into the base files behind lastWalkFile and
 * favoritesFile, so a bad file is planted without the store. Each such failure must surface as a
 * RouteStorageException.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ixrebex.start.Host;
import json.JsonArray;
import json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route files: the page saves routes through the bridge, a walk leaves its last-walk file. */
@RunWith(RobolectricTestRunner.class)
public class CoreRouteStoreTest {
    private static final String ROUTE = "{\"name\":\"河濱\",\"speed\":1.4,\"points\":[{\"lat\":25.03,\"lng\":121.56},{\"lat\":25.04,\"lng\":121.57}]}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void thePageSavesARouteOnceAndTheLibraryReadsItBack() throws Exception {
        Host host = new Host();
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());

        // The page answers with JSON holding the stored route under "route", including its
        // assigned id and ts.
        JsonObject saved = new JsonObject(host.callPage("routes", ROUTE)).getObject("route");
        // The same route again is not stored twice.
        assertEquals(saved.getString("id"), new JsonObject(host.callPage("routes", ROUTE)).getObject("route").getString("id"));

        JsonArray library = new RouteStore(app).loadLibrary();
        assertEquals(1, library.values.size());
        JsonObject route = library.getObject(0);
        assertEquals("河濱", route.getString("name"));
        assertEquals(25.04, route.getArray("points").getObject(1).getDouble("lat"), 1e-9);
        // The defaults differ, 0 and -1, so a ts missing on either side fails the check.
        assertEquals(saved.optLong("ts", 0), route.optLong("ts", -1));
        assertEquals(route.getString("id"), new RouteStore(app).findRoute(saved.getString("id")).getString("id"));
    }

    @Test
    public void theLastWalkIsKeptAndAnUnreadableFileIsLeftAlone() throws Exception {
        Host host = new Host();
        RouteStore store = new RouteStore(app);
        // With no last-walk file yet, the result is null, not an exception.
        assertNull(store.loadRoute(true));
        store.saveLastWalk(new JsonObject(ROUTE));
        JsonObject last = store.loadRoute(true);
        assertEquals("河濱", last.getString("name"));
        assertEquals(2, last.getArray("points").values.size());
        // After saveLastWalk, loading with false still gives null, so the flag decides which file
        // is read.
        assertNull(store.loadRoute(false));

        File file = store.lastWalkFile.getBaseFile();
        // A route with an empty points array is written over the saved last walk.
        Files.write(file.toPath(), "{\"name\":\"x\",\"points\":[]}".getBytes(StandardCharsets.UTF_8));
        RouteStorageException error = assertThrows(RouteStorageException.class, () -> store.loadRoute(true));
        assertEquals("route_storage_error", error.code);
        // After the failed read, the file still holds exactly the bytes written.
        assertEquals("{\"name\":\"x\",\"points\":[]}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A library with a repeated id is refused whole.
        String twice = "[" + ROUTE.replaceFirst("\\{", "{\"id\":\"a\",") + "," + ROUTE.replaceFirst("\\{", "{\"id\":\"a\",") + "]";
        // Both entries get the id "a", inserted right after their opening brace, so the ids
        // repeat.
        Files.write(store.favoritesFile.getBaseFile().toPath(), twice.getBytes(StandardCharsets.UTF_8));
        assertTrue(assertThrows(RouteStorageException.class, store::loadLibrary).getMessage().startsWith("Invalid route library"));
    }
}
