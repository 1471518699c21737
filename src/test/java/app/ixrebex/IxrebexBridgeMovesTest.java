/*
 * Robolectric tests of IxrebexBridge's movement features, most in two steps. First the API route,
 * sent through doApi, must come back refused by the relay. Then the method behind that gate
 * (moveTo, diceCandidates, cityRoute, beginWalk, PippiControl.requestStart) is called directly,
 * and its effect is checked, mostly through the mocked GPS location. The bridge factory and the
 * request helpers are statically imported from IxrebexBridgeTest. JUnit builds a new instance per
 * test, so each test gets its own Host and bridge: the constructor grants location and picks the
 * mock app first, and every test ends by stopping any walk.
 */
package app.ixrebex;

import static app.ixrebex.IxrebexBridgeTest.allowEveryDate;
import static app.ixrebex.IxrebexBridgeTest.call;
import static app.ixrebex.IxrebexBridgeTest.get;
import static app.ixrebex.IxrebexBridgeTest.mocked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import app.ixrebex.overlay.PippiControl;
import app.ixrebex.overlay.Point;
import app.ixrebex.overlay.Result;
import app.ixrebex.overlay.WalkControl;
import app.ixrebex.overlay.WalkingRouteBuilder;
import app.ixrebex.start.Host;
import json.JsonArray;
import json.JsonObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bridge's API, part 2 (issue 10): each gated move is refused by the relay, then the code
 * behind the gate is called; the time-zone rules of a move.
 */
@RunWith(RobolectricTestRunner.class)
public class IxrebexBridgeMovesTest {
    /**
     * Shared by the helpers below; walk starts run through its offMain, and its settle lets
     * started services and threads proceed.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built exactly as part 1 builds it, so both test classes exercise the same bridge setup.
     */
    private final IxrebexBridge bridge = IxrebexBridgeTest.bridge(app);

    /**
     * Runs before every test method, so location permission and the chosen mock-location app are
     * in place before any move.
     */
    public IxrebexBridgeMovesTest() {
        host.grantLocation();
        host.chooseMockApp(true);
    }

    @After
    public void stopWalk() throws Exception {
        // Sent whether or not the test started a walk; the answer is ignored, and a short settle
        // follows so the next test does not inherit a running walk.
        call(bridge, "walk/control", "{\"action\":\"stop\"}");
        host.settle(0.2);
    }

    /** Three cities of eight hotspots, the least CityDataValidator takes (the app's city file is not shipped). */
    static String cities() throws Exception {
        // Each row is name, zone id, country code, category, latitude, longitude; each city has
        // its own category, so three cities give the three categories the loader requires.
        Object[][] cities = {{"taipei", "Asia/Taipei", "TW", "park", 25.04, 121.53}, {"tokyo", "Asia/Tokyo", "JP", "station", 35.68, 139.76},
                {"kiritimati", "Pacific/Kiritimati", "KI", "island", 1.87, -157.43}};
        JSONObject root = new JSONObject();
        for (Object[] city : cities) {
            JSONArray spots = new JSONArray();
            // Eight spots on a 4 by 2 grid, 0.004 degrees apart: for example i = 5 gives latitude
            // + 0.004 * 1 and longitude + 0.004 * 1, named "taipei 5".
            for (int i = 0; i < 8; i++) {
                spots.put(new JSONArray().put((double) city[4] + 0.004 * (i % 4)).put((double) city[5] + 0.004 * (i / 4)).put(city[0] + " " + i));
            }
            // One entry per city key, holding category, timeZone, countryCode, an English name and
            // hotspots as [lat, lng, name] arrays.
            root.put((String) city[0], new JSONObject().put("category", city[3]).put("timeZone", city[1]).put("countryCode", city[2])
                    .put("names", new JSONObject().put("en", city[0])).put("hotspots", spots));
        }
        return root.toString();
    }

    /**
     * Turns a route's points into the {lat, lng} objects beginWalk takes; in this put the value is
     * passed before its key, and the cast is needed because the list is untyped.
     */
    private static JsonArray points(List<?> points) {
        JsonArray array = new JsonArray();
        for (Object point : points) {
            JsonObject json = new JsonObject();
            json.put(((Point) point).lat, "lat");
            json.put(((Point) point).lng, "lng");
            array.add(json);
        }
        return array;
    }

    private JSONObject beginWalk(JsonArray points, String label) throws Exception {
        // Runs off the main thread because the same call on the main thread answers
        // walk_start_failed (see the main-thread test); the null last argument names no feature,
        // so no gate is asked.
        return new JSONObject(String.valueOf(host.offMain(() -> bridge.beginWalk(points, 1.4, false, label, 1, null))));
    }

    private static void assertRefused(JSONObject answer, String feature) throws Exception {
        // A refusal has success and allowed both false, names the gated feature, and carries the
        // relay's fixed text saying trial and daily quota are closed and a Pro licence is needed.
        assertFalse(answer.getBoolean("success"));
        assertFalse(answer.getBoolean("allowed"));
        assertEquals(feature, answer.getString("feature"));
        assertEquals("試用與每日額度目前不開放，請改用 Pro 授權。", answer.getString("error"));
    }

    /** The dice candidates once the relay's batch for the origin has come (the prefetch runs on a thread of its own). */
    private List<JsonObject> fetched(Point origin) throws Exception {
        // With no origin, NaN coordinates are sent in place of a position.
        bridge.prefetchPois("postcard", null, origin == null ? Double.NaN : origin.lat, origin == null ? Double.NaN : origin.lng, 30_000);
        List<JsonObject> spots = bridge.diceCandidates("postcard", null, Double.NaN, origin);
        // Polls at most 50 times with settle(0.1) between, so a batch that never arrives returns
        // an empty list and the caller's get(0) or size check fails.
        for (int i = 0; spots.isEmpty() && i < 50; i++) {
            host.settle(0.1);
            spots = bridge.diceCandidates("postcard", null, Double.NaN, origin);
        }
        return spots;
    }

    @Test
    public void teleportToTypedCoordinates() throws Exception {
        // The route with typed coordinates is the gated path; moveTo below is the code behind it
        // and must place the mock location within 1e-6 degrees.
        assertRefused(call(bridge, "jump_to", "{\"lat\":35.6586,\"lng\":139.7454}"), "teleport");

        assertTrue(bridge.moveTo(35.6586, 139.7454));

        assertEquals(35.6586, mocked(app).getLatitude(), 1e-6);
        assertEquals(139.7454, mocked(app).getLongitude(), 1e-6);
    }

    @Test
    public void rollADiceSpot() throws Exception {
        assertRefused(call(bridge, "dice/roll", "{\"group\":\"postcard\"}"), "dice");
        // Opens yesterday, tomorrow and the last hour before midnight before any candidates are
        // asked for.
        allowEveryDate();

        List<JsonObject> spots = fetched(null);
        JsonObject spot = spots.get(0);
        // Moves to the first candidate of the batch fetched without an origin.
        assertTrue(bridge.moveTo(spot.getDouble("lat"), spot.getDouble("lng")));

        assertEquals("postcard", spot.getString("group"));
        assertEquals(spot.getDouble("lat"), mocked(app).getLatitude(), 1e-6);
    }

    @Test
    public void diceSpotsKeepToTheTagTheSameUtcOffsetAndTheCityAround() throws Exception {
        allowEveryDate();
        // Called only to wait for the batch; its result is not used.
        fetched(null);

        // A tag filter with no offset keeps only spots tagged landmark.
        List<JsonObject> landmarks = bridge.diceCandidates("postcard", "landmark", Double.NaN, null);
        // An offset of 9.0 hours keeps Tokyo, which stays at UTC+9 all year.
        List<JsonObject> tokyo = bridge.diceCandidates("postcard", null, 9.0, null);

        // Guards against the loops below passing vacuously on empty lists.
        assertFalse(landmarks.isEmpty() || tokyo.isEmpty());
        for (JsonObject spot : landmarks) assertEquals("landmark", spot.getString("tag"));
        for (JsonObject spot : tokyo) assertEquals("Asia/Tokyo", spot.getString("timezone"));
        // Batches near an origin are fetched and kept for that origin.
        List<JsonObject> paris = fetched(new Point(48.8566, 2.3522));
        // Around the Paris origin the batch holds exactly one spot, the Eiffel Tower.
        assertEquals(1, paris.size());
        assertEquals("艾菲爾鐵塔", paris.get(0).getString("name"));
    }

    @Test
    public void startACityWalkOnCityDataGivenToLoadCityData() throws Exception {
        // Loads the three generated cities, so the city list GET below counts exactly 3.
        bridge.loadCityData(cities());
        assertEquals(3, get(bridge, "citywalk/cities").getJSONObject("cities").length());
        assertRefused(call(bridge, "citywalk/start", "{\"city\":\"taipei\"}"), "citywalk");

        // cityRoute is the code behind the refused citywalk/start; its city name becomes the
        // walk's label.
        Result route = bridge.cityRoute("taipei");
        JSONObject walk = beginWalk(points(route.points), route.city);

        assertTrue(walk.toString(), walk.getBoolean("success"));
        assertNotNull(host.service(WalkService.class));
        // The walk places the mock location at the route's first point, within 0.001 degrees.
        assertEquals(((Point) route.points.get(0)).lat, mocked(app).getLatitude(), 0.001);
    }

    @Test
    public void cityDataIsValidatedAndAnUnknownCityHasNoRoute() throws Exception {
        JSONObject two = new JSONObject(cities());
        // Dropping one city also drops its category, leaving two.
        two.remove("kiritimati");
        try {
            bridge.loadCityData(two.toString());
            // Thrown inside try but not caught by the IllegalArgumentException handler, so it
            // fails the test if the load succeeds.
            throw new AssertionError("two categories taken");
        } catch (IllegalArgumentException e) {
            // The message says city-walk data needs at least three non-empty categories.
            assertEquals("城市散步資料至少需要三個非空分類。", e.getMessage());
        }
        bridge.loadCityData(cities());
        // Valid data is reloaded first, so the refusal comes from the unknown city and not from
        // empty data.
        assertFalse(bridge.cityRoute("osaka").success);
    }

    @Test
    public void generateAndWalkAnEventRoute() throws Exception {
        bridge.loadCityData(cities());
        JSONObject preset = call(bridge, "presets/builtin_event_taipei_60/run", "{}");
        // Only the feature the preset names is checked; the event route is then generated through
        // its own route.
        assertEquals("manual_batch", preset.getString("feature"));

        // Asks for a 10-minute loop at 1.4 m/s; the reply carries the points, the route name and
        // total_distance_m.
        JSONObject route = call(bridge, "event-route/generate", "{\"city\":\"taipei\",\"duration_min\":10,\"speed\":1.4,\"loop\":true}");
        JSONArray generated = route.getJSONArray("points");
        JSONObject walk = beginWalk(new JsonArray(generated.toString()), route.getString("name"));

        assertTrue(walk.toString(), walk.getBoolean("success"));
        assertEquals(generated.getJSONObject(0).getDouble("lat"), mocked(app).getLatitude(), 0.001);
        // A loop of ten minutes at 1.4 m/s goes out at most 420 m and comes back to its start.
        assertTrue(route.getLong("total_distance_m") <= 840);
        // A closed loop: the last point's JSON equals the first's exactly.
        assertEquals(generated.getJSONObject(0).toString(), generated.getJSONObject(generated.length() - 1).toString());
    }

    @Test
    public void aWalkWhoseAllowanceIsRefusedAfterItsFirstWriteIsAbandonedAndNoneStartsOnTheMainThread() throws Exception {
        JsonArray route = new JsonArray("[{\"lat\":25.034,\"lng\":121.5645},{\"lat\":25.033,\"lng\":121.5654}]");

        // Passing "citywalk" as the last argument puts the walk under that feature's gate, which
        // the relay refuses.
        JSONObject refused = new JSONObject(String.valueOf(host.offMain(() -> bridge.beginWalk(route, 1.4, false, "散步", 1, "citywalk"))));
        host.settle(1);

        assertRefused(refused, "citywalk");
        // After settle(1) no walk engine remains, so the refused walk left nothing running.
        assertEquals(null, WalkControl.currentEngine());
        // Without a feature and called on the main thread, the start fails with walk_start_failed.
        assertEquals("walk_start_failed", new JSONObject(bridge.beginWalk(route, 1.4, false, "散步", 1, null).toString()).getString("code"));
    }

    @Test
    public void previewAndStartASpecialWalk() throws Exception {
        JSONObject preview = call(bridge, "specialwalk/preview", "{\"area_id\":\"taipei_daan_park\"}");
        // The start body reuses the preview's name and points, as the page would send them.
        JSONObject start = new JSONObject().put("area_id", "taipei_daan_park").put("name", preview.getString("name")).put("points", preview.getJSONArray("points"));
        assertRefused(call(bridge, "specialwalk/start", start.toString()), "citywalk");

        JSONObject walk = beginWalk(new JsonArray(preview.getJSONArray("points").toString()), preview.getString("name"));

        assertTrue(walk.toString(), walk.getBoolean("success"));
        // The boundary comes as [lat, lng] pairs.
        assertEquals(25.02795, preview.getJSONObject("boundary").getJSONArray("outer").getJSONArray(0).getDouble(0), 1e-9);
        assertEquals(preview.getJSONArray("points").getJSONObject(0).getDouble("lng"), mocked(app).getLongitude(), 0.001);
        // An unknown area id gets its own code instead of an empty preview.
        assertEquals("area_not_found", call(bridge, "specialwalk/preview", "{\"area_id\":\"nowhere\"}").getString("code"));
    }

    @Test
    public void walkAThemePark() throws Exception {
        assertRefused(call(bridge, "theme-parks/walk", "{\"park_id\":\"taipei_childrens_park\"}"), "citywalk");

        String parks;
        // Reads the park list shipped in the app's assets, decoding it as UTF-8.
        try (java.io.InputStream in = app.getAssets().open("data/theme_parks.json")) {
            parks = new String(in.readAllBytes(), "UTF-8");
        }
        JsonObject park = new JsonObject(parks).getArray("parks").getObject(0);
        // WalkingRouteBuilder is the code behind the refused theme-parks/walk route.
        List<Point> route = new WalkingRouteBuilder().buildWalkingRoute(park);
        JSONObject walk = beginWalk(points(route), park.getString("name"));

        assertTrue(walk.toString(), walk.getBoolean("success"));
        assertEquals(route.get(0).lat, mocked(app).getLatitude(), 0.001);
    }

    @Test
    public void startPippiHome() throws Exception {
        assertRefused(call(bridge, "pippi/start", "{\"interval_s\":60}"), "pippi_time");

        // 60 matches the interval_s of the refused request; requestStart must accept it.
        assertTrue(PippiControl.requestStart(app, 60, 8.0, true, 600));
        host.settle(1);

        // After settle(1) the Pippi service is running.
        assertNotNull(host.service(PippiService.class));
    }

    @Test
    public void aMoveToAnotherDateAsksForConfirmationAndGoesOnOnceConfirmed() throws Exception {
        // A device zone whose date differs from Tokyo's now.
        boolean lateInTokyo = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).getHour() >= 21;
        // Tokyo at 21:00 or later is 12:00 UTC or later, so GMT+14 is already past 02:00 of the
        // next day and the destination lies a day behind (day_delta -1). Earlier Tokyo hours fall
        // between 15:00 UTC of the day before and 11:59 UTC, so GMT-12 is still on the previous
        // date and the destination lies a day ahead (day_delta 1).
        host.setTimeZone(lateInTokyo ? "GMT+14:00" : "GMT-12:00");
        allowEveryDate();
        // Saves a two-point route in Shibuya and keeps its id for the start calls.
        String id = call(bridge, "routes", "{\"name\":\"澀谷\",\"points\":[{\"lat\":35.658,\"lng\":139.7016},{\"lat\":35.6702,\"lng\":139.7027}]}")
                .getJSONObject("route").getString("id");

        JSONObject ask = call(bridge, "routes/" + id + "/start", "{}");
        // The first start answers with a confirmation token instead of moving.
        String token = ask.getString("date_confirmation");
        // The confirmed start runs off the main thread because it starts a walk.
        JSONObject confirmed = new JSONObject(String.valueOf(host.offMain(() -> bridge.doApi("routes/" + id + "/start", "{\"date_confirmation\":\"" + token + "\"}", "POST"))));

        assertEquals("cross_date_confirmation_required", ask.getString("code"));
        assertEquals(lateInTokyo ? -1 : 1, ask.getJSONObject("date_check").getInt("day_delta"));
        assertTrue(confirmed.toString(), confirmed.getBoolean("success"));
        // The walk begins at the route's first latitude.
        assertEquals(35.658, mocked(app).getLatitude(), 0.001);
        // A token is good once.
        assertEquals("cross_date_confirmation_required", call(bridge, "routes/" + id + "/start", "{\"date_confirmation\":\"" + token + "\"}").getString("code"));
    }

    @Test
    public void aDateTheRulesDoNotAllowIsRefusedAndAZoneIsEstimatedFromANearbyCityOrUnknown() throws Exception {
        // Kiritimati (UTC+14) is always a day or two ahead of a device at UTC-12.
        host.setTimeZone("GMT-12:00");
        // Only the near-midnight hour is opened; yesterday and tomorrow stay closed, so a
        // destination on another date is refused.
        call(bridge, "settings/timezone", "{\"allow_near_midnight\":true}");
        // zh-TW makes the refusal text below come in that language.
        call(bridge, "settings/language", "{\"language\":\"zh-TW\"}");
        // The loaded Kiritimati hotspots lie near the island route's points and give it an
        // estimated zone; the ocean route at (0, -140) has no city near it.
        bridge.loadCityData(cities());
        String island = call(bridge, "routes", "{\"name\":\"島\",\"points\":[{\"lat\":1.9,\"lng\":-157.4},{\"lat\":1.91,\"lng\":-157.4}]}").getJSONObject("route").getString("id");
        String ocean = call(bridge, "routes", "{\"name\":\"海\",\"points\":[{\"lat\":0,\"lng\":-140},{\"lat\":0.01,\"lng\":-140}]}").getJSONObject("route").getString("id");

        JSONObject refused = call(bridge, "routes/" + island + "/start", "{}");
        JSONObject unknown = call(bridge, "routes/" + ocean + "/start", "{}");

        assertEquals("destination_date_disabled", refused.getString("code"));
        assertEquals("目的地不是今天，請先在主程式設定開放對應的昨天或明天。", refused.getString("error"));
        assertEquals("Pacific/Kiritimati", refused.getJSONObject("date_check").getString("destination_time_zone"));
        // estimated is true because the zone came from a nearby city.
        assertTrue(refused.getJSONObject("date_check").getBoolean("estimated"));
        // The ocean route gets no zone at all, so its start is refused for an unknown destination
        // zone.
        assertEquals("destination_timezone_unknown", unknown.getString("code"));
    }
}
