/*
 * Robolectric tests of IxrebexBridge's API through doApi paths: licence and trial status,
 * settings, favourites, presets, saved routes and walk control, plus the usage record each answer
 * leaves. Static helpers build the bridge, send POST or GET bodies, run walk starts off the main
 * thread, open the date rules and read the mocked GPS location; IxrebexBridgeMovesTest imports
 * them too. Some tests drive the launched main screen through host.callPage, and others call a
 * bridge directly. A saved route's id from the routes answer is the handle every later route call
 * uses.
 */
package app.ixrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import app.ixrebex.overlay.ActionLimits;
import app.ixrebex.overlay.TimeZoneMode;
import app.ixrebex.overlay.UiLanguageStore;
import app.ixrebex.overlay.UiTheme;
import app.ixrebex.overlay.WalkControl;
import app.ixrebex.start.Host;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bridge's API, part 1 (issue 9): licence and trial, settings, favourites, presets, saved routes, walk control. */
@RunWith(RobolectricTestRunner.class)
public class IxrebexBridgeTest {
    /**
     * A three-point Taipei route at 1.4 m/s; tests expect a walk on it to start at latitude
     * 25.034.
     */
    static final String ROUTE = "{\"name\":\"信義散步\",\"speed\":1.4,\"points\":[{\"lat\":25.034,\"lng\":121.5645},{\"lat\":25.033,\"lng\":121.5654},{\"lat\":25.0325,\"lng\":121.567}]}";

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The bridge as the overlay and the paste activity build it. */
    static IxrebexBridge bridge(Application app) {
        // The one construction both test classes use, so they exercise the same bridge.
        return new IxrebexBridge(app, null, null, null, null, null, null, null, 254, null);
    }

    static JSONObject call(IxrebexBridge bridge, String path, String body) throws Exception {
        // The answer comes back as a string and is parsed here; the POST method is what the routes
        // paths treat as create or start.
        return new JSONObject(bridge.doApi(path, body, "POST"));
    }

    static JSONObject get(IxrebexBridge bridge, String path) throws Exception {
        // Sends an empty JSON body with GET, for the read-only paths.
        return new JSONObject(bridge.doApi(path, "{}", "GET"));
    }

    /** Runs a request that starts a walk off the main thread, while the host runs the services it starts. */
    static JSONObject walk(Host host, IxrebexBridge bridge, String path, String body) throws Exception {
        // The result comes back as an Object from offMain, hence String.valueOf before parsing.
        return new JSONObject(String.valueOf(host.offMain(() -> bridge.doApi(path, body, "POST"))));
    }

    /** The device in Taipei's zone, with the last hour before midnight allowed: a walk to Taipei starts at any hour. */
    static void inTaipei(Host host) throws Exception {
        host.setTimeZone("Asia/Taipei");
        // Posted through a bridge of its own rather than the test's; a walk started from either
        // bridge then sees the setting.
        call(bridge(RuntimeEnvironment.getApplication()), "settings/timezone", "{\"allow_near_midnight\":true}");
    }

    static void allowEveryDate() throws Exception {
        // Opens yesterday, tomorrow and the last hour before midnight together.
        call(bridge(RuntimeEnvironment.getApplication()), "settings/timezone", "{\"allow_yesterday\":true,\"allow_tomorrow\":true,\"allow_near_midnight\":true}");
    }

    static Location mocked(Application app) {
        // Reads the last GPS fix, where the bridge's mock positions show up.
        return ((LocationManager) app.getSystemService(LocationManager.class)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Permission and mock app are set before launch, then the given intent opens the main screen
     * that host.callPage talks to.
     */
    private void mainScreen(Intent launch) throws Exception {
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(launch);
    }

    @Test
    public void aKeyFromAnActivationLinkIsSentAndTheRelaysRefusalShown() throws Exception {
        // Opens through an activation link carrying the key and auto=1 before the same key is sent
        // by the page.
        mainScreen(host.launcherIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("ixrebex://activate?key=PF-AB12-CD34-EF56&auto=1")));
        JSONObject answer = new JSONObject(host.callPage("license/activate", "{\"key\":\"PF-AB12-CD34-EF56\"}"));

        assertFalse(answer.getBoolean("success"));
        assertEquals("license_invalid", answer.getString("code"));
        assertEquals("此授權序號無效或已停用。", answer.getString("error"));
        // A key of spaces counts as missing, not as an invalid key.
        assertEquals("license_key_required", new JSONObject(host.callPage("license/activate", "{\"key\":\"  \"}")).getString("code"));
    }

    @Test
    public void licenceAndTrialStatusShowNoKeyAndATrialWaitingToSync() throws Exception {
        IxrebexBridge bridge = bridge(app);

        JSONObject status = get(bridge, "license/status");
        JSONObject trial = get(bridge, "trial/status");

        assertTrue(status.getBoolean("success"));
        assertFalse(status.getBoolean("has_key"));
        // With no network sync yet, the trial sits in the sync_pending phase.
        assertEquals("sync_pending", status.getJSONObject("trial").getString("phase"));
        assertTrue(status.getBoolean("trial_requires_network"));
        assertEquals("trial_unavailable", trial.getString("code"));
        // With no key saved, reading it fails.
        assertFalse(get(bridge, "license/key").getBoolean("success"));
    }

    @Test
    public void eachSettingIsSavedAndApplied() throws Exception {
        mainScreen(host.launcherIntent());

        host.callPage("settings/theme", "{\"theme\":\"black\"}");
        host.callPage("settings/language", "{\"language\":\"en\"}");
        host.callPage("settings/timezone", "{\"allow_yesterday\":true,\"allow_near_midnight\":true}");
        JSONObject analytics = new JSONObject(host.callPage("settings/analytics", "{\"enabled\":false}"));

        // The black theme is applied to the foreground window's status bar as well as saved.
        assertEquals(UiTheme.backgroundColor("black"), host.foreground().getWindow().getStatusBarColor());
        assertEquals("black", UiTheme.loadSavedTheme(app));
        assertEquals("en", UiLanguageStore.INSTANCE.getLanguage(app));
        assertTrue(TimeZoneMode.loadSettings(app).allowYesterday);
        // allow_tomorrow was left out of the request, so it stays false.
        assertFalse(TimeZoneMode.loadSettings(app).allowTomorrow);
        assertFalse(analytics.getBoolean("enabled"));
        // Compared with Boolean false, so the stored value must be a JSON boolean rather than
        // text.
        assertEquals(false, new JSONObject(host.callPage("settings/value", "{\"key\":\"analytics_enabled\"}")).get("value"));
        assertEquals("unsupported_language", new JSONObject(host.callPage("settings/language", "{\"language\":\"xx\"}")).getString("code"));
    }

    @Test
    public void aFavouriteIsAddedListedJumpedToAndRemoved() throws Exception {
        IxrebexBridge bridge = bridge(app);

        assertTrue(call(bridge, "favorites/add", "{\"lat\":35.6586,\"lng\":139.7454,\"label\":\"東京鐵塔\"}").getBoolean("success"));
        JSONArray listed = get(bridge, "favorites").getJSONArray("favorites");
        JSONObject favourite = listed.getJSONObject(0);
        // Uses the coordinates as the list returned them, so the jump goes to the stored point.
        JSONObject jump = call(bridge, "jump_to", new JSONObject().put("lat", favourite.get("lat")).put("lng", favourite.get("lng")).put("label", "東京鐵塔").toString());
        JSONObject removed = call(bridge, "favorites/remove", "{\"label\":\"東京鐵塔\"}");

        assertEquals("東京鐵塔", favourite.getString("label"));
        // The jump is a teleport, which the relay refuses.
        assertEquals("teleport", jump.getString("feature"));
        assertEquals("trial_unavailable", jump.getString("code"));
        assertTrue(removed.getBoolean("success"));
        assertEquals(0, get(bridge, "favorites").getJSONArray("favorites").length());
    }

    @Test
    public void favouritesRefuseBadCoordinatesAndAMissingName() throws Exception {
        IxrebexBridge bridge = bridge(app);

        // Latitude 91 is outside -90 to 90.
        assertEquals("invalid_coordinates", call(bridge, "favorites/add", "{\"lat\":91,\"lng\":0}").getString("code"));
        // Removal goes by label; an unknown label is an error, not a silent success.
        assertEquals("favorite_not_found", call(bridge, "favorites/remove", "{\"label\":\"無此收藏\"}").getString("code"));
    }

    @Test
    public void aPresetIsListedAndRun() throws Exception {
        IxrebexBridge bridge = bridge(app);

        JSONArray presets = get(bridge, "presets").getJSONArray("presets");
        JSONObject stop = call(bridge, "presets/builtin_walk_stop/run", "{}");
        JSONObject dice = call(bridge, "presets/builtin_dice_same_tz/run", "{}");

        // The built-in list holds six presets.
        assertEquals(6, presets.length());
        // Stopping through a preset answers with the stop message even though no walk is running.
        assertEquals("⏹ 已停止", stop.getString("message"));
        assertEquals("dice", dice.getString("feature"));
        assertEquals("preset_not_found", call(bridge, "presets/none/run", "{}").getString("code"));
        // A preset of kind "shell" is rejected as an invalid request.
        assertEquals("invalid_request", call(bridge, "presets", "{\"presets\":[{\"id\":\"x\",\"kind\":\"shell\"}]}").getString("code"));
    }

    @Test
    public void aRouteIsSavedListedStartedRenamedCopiedAndDeleted() throws Exception {
        host.chooseMockApp(true);
        IxrebexBridge bridge = bridge(app);
        // Taipei's zone with the near-midnight hour open lets the start below pass the date rules
        // at any hour.
        inTaipei(host);

        String id = call(bridge, "routes", ROUTE).getJSONObject("route").getString("id");
        assertEquals(id, get(bridge, "routes").getJSONArray("routes").getJSONObject(0).getString("id"));
        // Starts a walk off the main thread and waits for the service it starts.
        JSONObject started = walk(host, bridge, "routes/" + id + "/start", "{}");
        assertTrue(started.toString(), started.getBoolean("success"));
        assertNotNull(host.service(WalkService.class));
        assertEquals(25.034, mocked(app).getLatitude(), 0.001);
        call(bridge, "walk/control", "{\"action\":\"stop\"}");

        // PUT on a route id renames it and returns the updated route.
        assertEquals("信義夜散步", new JSONObject(bridge.doApi("routes/" + id, "{\"name\":\"信義夜散步\"}", "PUT")).getJSONObject("route").getString("name"));
        JSONObject copy = new JSONObject(ROUTE).put("name", "信義夜散步 副本");
        // A copy with a new name is a separate route.
        assertTrue(call(bridge, "routes", copy.toString()).getBoolean("success"));
        // The same route again is not stored twice.
        call(bridge, "routes", copy.toString());
        assertEquals(2, get(bridge, "routes").getJSONArray("routes").length());
        // DELETE on the first id leaves only the copy.
        assertTrue(new JSONObject(bridge.doApi("routes/" + id, "{}", "DELETE")).getBoolean("success"));
        assertEquals(1, get(bridge, "routes").getJSONArray("routes").length());
    }

    @Test
    public void aBadRouteOrAMissingOneIsRefusedWithTheCodesOwnError() throws Exception {
        IxrebexBridge bridge = bridge(app);

        // A single point is below the 2 to 20000 point range.
        JSONObject onePoint = call(bridge, "routes", "{\"name\":\"壞路線\",\"points\":[{\"lat\":25,\"lng\":121}]}");
        // A name of spaces fails the 1 to 80 character rule.
        JSONObject blankName = call(bridge, "routes", new JSONObject(ROUTE).put("name", "  ").toString());

        assertEquals("invalid_route", onePoint.getString("code"));
        assertEquals("Route must contain 2-20000 points.", onePoint.getString("error"));
        assertEquals("Route name must contain 1-80 characters.", blankName.getString("error"));
        assertEquals("route_not_found", call(bridge, "routes/none/start", "{}").getString("code"));
        // Both start and DELETE answer route_not_found for an unknown id.
        assertEquals("route_not_found", new JSONObject(bridge.doApi("routes/none", "{}", "DELETE")).getString("code"));
    }

    @Test
    public void theWalkIsPausedResumedReversedAndStopped() throws Exception {
        host.chooseMockApp(true);
        IxrebexBridge bridge = bridge(app);
        inTaipei(host);
        String id = call(bridge, "routes", ROUTE).getJSONObject("route").getString("id");
        // The walk must be running before the controls below have anything to act on.
        walk(host, bridge, "routes/" + id + "/start", "{}");

        assertEquals("⏸ 已暫停", call(bridge, "walk/control", "{\"action\":\"pause\"}").getString("message"));
        // The pause answer is checked against the running engine's own paused flag.
        assertTrue(WalkControl.currentEngine().paused);
        assertEquals("▶ 已繼續", call(bridge, "walk/control", "{\"action\":\"resume\"}").getString("message"));
        assertEquals("↩ 反向", call(bridge, "walk/control", "{\"action\":\"reverse\"}").getString("message"));
        // The reversed state shows up in the walk status GET.
        assertTrue(get(bridge, "walk/status").getBoolean("reversed"));
        assertEquals("⏹ 已停止", call(bridge, "walk/control", "{\"action\":\"stop\"}").getString("message"));
        // After settle(1) the service has stopped.
        host.settle(1);

        assertEquals(null, host.service(WalkService.class));
        // With no walk running, a control gets the error text instead of a message.
        assertEquals("目前沒在散步", call(bridge, "walk/control", "{\"action\":\"pause\"}").getString("error"));
    }

    @Test
    public void eachAnswerIsRecordedForUsageStatisticsAndTheBridgeMarksTheDayActive() throws Exception {
        IxrebexBridge bridge = bridge(app);
        // Only building the bridge has happened so far, yet today's entry is already marked
        // active.
        String days = app.getSharedPreferences("ixrebex_usage_analytics", 0).getString("days_json", "{}");
        // Usage days are keyed by ActionLimits.formatDate of the current time.
        assertTrue(new JSONObject(days).getJSONObject(ActionLimits.formatDate(System.currentTimeMillis())).getBoolean("active"));

        call(bridge, "favorites/add", "{\"lat\":35.6586,\"lng\":139.7454}");
        // The teleport here is refused by the relay.
        call(bridge, "jump_to", "{\"lat\":35.6586,\"lng\":139.7454}");

        JSONObject features = new JSONObject(app.getSharedPreferences("ixrebex_usage_analytics", 0).getString("days_json", "{}"))
                .getJSONObject(ActionLimits.formatDate(System.currentTimeMillis())).getJSONObject("features");
        // Exactly one favourite save is counted.
        assertEquals(1, features.getInt("favorite_saved"));
        // A refused teleport is not counted.
        assertFalse(features.has("teleport"));
    }
}
