/*
 * The first test launches the app through Host and waits for RuntimeDataUpdater to keep the served
 * tags file, then checks that the page was told to reload and that the bridge answers with the
 * served tags. The second points the ixrebex.runtime.url system property at fresh RuntimeDataStub
 * servers and calls refresh directly, so each refusal shows up as the exception it throws. Both
 * tests read kept data only through RuntimeDataUpdater.readText, which returns null while nothing
 * is kept.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.ixrebex.MainActivity;
import app.ixrebex.start.Host;
import app.ixrebex.stubs.RuntimeDataStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared runtime data against RuntimeDataStub: fetched on start, checked, kept and read before the built-in data. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeDataUpdaterTest {

    @Test
    public void newDataIsFetchedCheckedAndUsed() throws Exception {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());
        MainActivity activity = (MainActivity) host.foreground();
        // Polls at most 200 times, settling 0.05 s each time, so about 10 s, until the fetched
        // file is kept; the extra 0.2 s lets the page's reload script run.
        for (int i = 0; i < 200 && RuntimeDataUpdater.readText(app, "poi_tags.json") == null; i++) host.settle(0.05);
        host.settle(0.2);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/runtime/poi_tags.json")), StandardCharsets.UTF_8),
                RuntimeDataUpdater.readText(app, "poi_tags.json"));
        // The page was told to reload its dice tags, and the bridge now answers the served ones.
        assertEquals("typeof loadDiceTags === 'function' && loadDiceTags();", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertTrue(host.callPage("dice/tags", "{}").contains("\"label\":\"明信片\""));
        // With the served data already kept, another refresh is expected to report false.
        assertFalse(RuntimeDataUpdater.INSTANCE.refresh(app));
    }

    @Test
    public void aFileWhoseHashOrContentDoesNotPassIsRefused() throws Exception {
        new Host();
        Context app = RuntimeEnvironment.getApplication();
        // The served URL is saved so the finally block can point later tests in this JVM back at
        // the usual data.
        String served = System.getProperty("ixrebex.runtime.url");
        try {
            File changed = Files.createTempDirectory("runtime").toFile();
            File tags = new File(changed, "poi_tags.json");
            String text = new String(Files.readAllBytes(Paths.get("stubs/runtime/poi_tags.json")), StandardCharsets.UTF_8);
            Files.write(tags.toPath(), text.getBytes(StandardCharsets.UTF_8));
            // The stub starts over the original text, and the file changes only afterwards; the
            // SHA-256 refusal below depends on that order.
            System.setProperty("ixrebex.runtime.url", RuntimeDataStub.start(changed));
            // Same size, other bytes than the manifest's SHA-256.
            Files.write(tags.toPath(), text.replace("公園", "花園").getBytes(StandardCharsets.UTF_8));
            IOException refused = assertThrows(IOException.class, () -> RuntimeDataUpdater.INSTANCE.refresh(app));
            assertTrue(refused.getMessage().contains("SHA-256"));
            // A refused download must leave no readable copy behind.
            assertNull(RuntimeDataUpdater.readText(app, "poi_tags.json"));

            File invalid = Files.createTempDirectory("runtime").toFile();
            // This is valid JSON holding only a schema version, so the refusal comes as
            // IllegalArgumentException from the content check, not as the IOException of the
            // SHA-256 check above.
            Files.write(new File(invalid, "poi_tags.json").toPath(), "{\"schemaVersion\": 1}".getBytes(StandardCharsets.UTF_8));
            System.setProperty("ixrebex.runtime.url", RuntimeDataStub.start(invalid));
            assertThrows(IllegalArgumentException.class, () -> RuntimeDataUpdater.INSTANCE.refresh(app));
            assertNull(RuntimeDataUpdater.readText(app, "poi_tags.json"));
            // Neither the file nor the manifest is kept, so the refused refresh leaves no
            // half-written state for the next read.
            assertFalse(new File(app.getFilesDir(), "runtime-data/manifest.json").exists());
        } finally {
            System.setProperty("ixrebex.runtime.url", served);
        }
    }
}
