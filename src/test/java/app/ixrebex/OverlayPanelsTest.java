/*
 * Exercises the overlay service's floating panels through Host: openPanel grants location, the
 * mock-location choice and drawing over apps, starts OverlayService with ACTION_START, opens the
 * panel and places the device in Taipei. Tests tap labels and check shown(), the joined texts of
 * the host's overlay windows, for lists, paging and controls. Gated actions stop at the REFUSED
 * toast, and the success path is then replayed by calling result callbacks or OverlayService
 * statics directly. Routes and movement log entries are seeded through a bridge built with null
 * collaborators, and stop sends ACTION_STOP after each test if the service is still running.
 */
package app.ixrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.ixrebex.overlay.AirportOption;
import app.ixrebex.overlay.MovementLogStore;
import app.ixrebex.overlay.OverlayActionResultCallback;
import app.ixrebex.overlay.PippiControl;
import app.ixrebex.overlay.TimeZoneMode;
import app.ixrebex.start.Host;
import json.JsonObject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The overlay's lists and panels, run from its main list. Gated actions end at the relay's refusal, shown as a toast. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPanelsTest {
    /** The relay's refusal of trials and quotas, as the overlay shows it. */
    private static final String REFUSED = "TRL-2001";
    /**
     * A fresh Host per test from openPanel.
     */
    private Host host;
    /**
     * The application context, shared by the bridge, stores and clipboard.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void openPanel() throws Exception {
        host = new Host();
        host.grantLocation();
        host.chooseMockApp(true);
        host.allowOverlay();
        // The explicit class name targets OverlayService within this app.
        host.launch(new Intent(OverlayService.ACTION_START).setClassName(app, OverlayService.class.getName()));
        // Opens the panel from the bubble, so each test starts from the main list.
        host.tap("浮動工具");
        IxrebexBridgeTest.inTaipei(host);
    }

    @After
    public void stop() throws Exception {
        // Only sent while the running flag is set, which leaves tests that already stopped the
        // service alone.
        if (OverlayService.running) host.send(".OverlayService", OverlayService.ACTION_STOP);
    }

    private String shown() {
        List<String> texts = new ArrayList<>();
        // Every overlay window is joined, so panels and the bubble can be checked together.
        for (View window : host.overlayWindows()) texts.add(Host.joined(window));
        return String.join("\n", texts);
    }

    private OverlayService service() {
        return host.service(OverlayService.class);
    }

    private IxrebexBridge bridge() {
        // Only the context is passed; seeding with loadCityData and doApi is all the bridge is
        // used for here.
        return new IxrebexBridge(app, null, null, null, null, null, null, null, 0, null);
    }

    private static void assertRefused() {
        // The toast text is the failure message, so a mismatch shows what appeared.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(REFUSED));
    }

    @Test
    public void diceGroupIsPickedAndRolled() throws Exception {
        host.tap("骰子");
        // The group names and the pin button come first, then the spots of the default group.
        assertTrue(shown(), shown().contains("明信片地標 | 裝飾點 | 任意 | 同時區：關 | 釘選 | 🏛 地標 | 🌃 夜景 | 🏞 自然景觀"));
        host.tap("裝飾點");
        // Choosing a group changes the list, which then ends with that group's spots.
        assertTrue(shown(), shown().endsWith("釘選 | ☕ 咖啡店 | 🌳 公園"));
        host.tap("咖啡店");
        assertRefused();
        // Behind the gate: the roll's teleport names the spot.
        new OverlayActionResultCallback("dice/roll", service()).invoke(new JsonObject("{\"success\":true,\"teleported\":true,\"poi\":{\"city\":\"台北\",\"name\":\"貓咖啡\"}}"));
        assertEquals("已傳送到 台北 貓咖啡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinnedDiceRollsOnTapAndUnpinsOnLongPress() throws Exception {
        host.tap("骰子");
        host.tap("夜景");
        // Pinning collapses the panel and leaves a button for the pinned group.
        host.tap("釘選");
        assertTrue(shown(), shown().contains("🌃 | 夜景"));
        assertFalse(service().getExpanded());
        int toasts = ShadowToast.shownToastCount();
        host.tap("夜景");
        // One tap on the pinned group rolls exactly once, adding one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertRefused();
        host.longPress("夜景");
        // Lifting the finger after the long press rolls nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // After the long press the pinned button is removed, leaving only the bubble.
        assertEquals("🧭 | 浮動工具", shown());
    }

    @Test
    public void cityWalkStartsAtTheChosenSpeedAndLaps() throws Exception {
        // Loads the city file from a path relative to the working directory into the app's city
        // data.
        bridge().loadCityData(new String(Files.readAllBytes(Paths.get("stubs/runtime/city_walk_areas.json")), StandardCharsets.UTF_8));
        host.tap("城市散步");
        // Regions are listed first; a city is chosen under a region.
        assertTrue(shown(), shown().contains("› | americas | › | asia | › | europe"));
        host.tap("asia");
        host.tap("Taipei");
        host.choose("5.0 km/h");
        host.choose("3");
        host.tap("設定");
        // The speed and laps are chosen and the start is refused; the replayed answer below then
        // collapses the panel.
        assertRefused();
        // Behind the gate: the started walk's answer closes the panel for the walk control.
        new OverlayActionResultCallback("citywalk/start", service()).invoke(new JsonObject("{\"success\":true,\"city\":\"taipei\"}"));
        assertFalse(service().getExpanded());
    }

    @Test
    public void specialWalkAreaOpensItsWalk() throws Exception {
        host.tap("特別散步");
        host.tap("Parks");
        host.tap("Daan Forest Park");
        // Choosing an area opens the paste activity with that area's id, and the panel collapses
        // to the bubble.
        Activity opened = host.foreground();
        assertEquals(OverlayCoordinatePasteActivity.class, opened.getClass());
        assertEquals("taipei_daan_park", opened.getIntent().getStringExtra("special_walk_area"));
        assertEquals("🧭 | 浮動工具", shown());
    }

    @Test
    public void eventIsWalkedOrVisited() throws Exception {
        host.tap("活動");
        host.tap("信義區散步活動");
        assertTrue(shown(), shown().contains("🚶 | 沿活動路線散步 | 📍 | 傳送到活動地點"));
        int toasts = ShadowToast.shownToastCount();
        host.tap("沿活動路線散步");
        host.tap("傳送到活動地點");
        // Both choices for the event are tried, one toast each.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertRefused();
        host.tap("‹");
        // The back button returns to the events list.
        assertTrue(shown(), shown().contains("🎉 | 信義區散步活動 | 🎉 | 澀谷散步活動"));
    }

    @Test
    public void airportIsPickedByLetterShownMoreConfirmedAndJumpedTo() throws Exception {
        // A checked runtime copy of the catalogue with 61 airports under A: one page and one more.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/data/airports.json")), StandardCharsets.UTF_8));
        JSONArray airports = new JSONArray();
        for (int i = 0; i < 61; i++) {
            // Codes run AAA to AAZ, then ABA to ABZ, then ACA upward; i = 60 gives 'A'+2 = C and
            // 'A'+8 = I, so ACI, the 61st and last.
            String code = "A" + (char) ('A' + i / 26) + (char) ('A' + i % 26);
            airports.put(new JSONObject(catalogue.getJSONArray("airports").getJSONObject(0).toString())
                    .put("code", code).put("name", "測試機場 " + code).put("timeZone", TimeZone.getDefault().getID()));
        }
        // The original airports follow the 61 test ones.
        for (int i = 0; i < catalogue.getJSONArray("airports").length(); i++) airports.put(catalogue.getJSONArray("airports").get(i));
        File runtime = new File(app.getFilesDir(), "runtime-data");
        runtime.mkdirs();
        Files.write(new File(runtime, "airports.json").toPath(),
                catalogue.put("airports", airports).put("airportCount", airports.length()).toString().getBytes(StandardCharsets.UTF_8));

        // Paris (CDG) is listed on any date.
        IxrebexBridgeTest.allowEveryDate();
        host.tap("機場");
        assertTrue(shown(), shown().contains("A · 61 | C · 1"));
        host.tap("A · 61");
        // Splitting on the name gives one more piece than there are occurrences, so the first page
        // shows 60 and one is left for the show-more button.
        assertEquals(60, shown().split("測試機場").length - 1);
        host.tap("再顯示 1 個");
        assertEquals(61, shown().split("測試機場").length - 1);
        // Once all 61 are shown, the show-more button is gone.
        assertFalse(shown(), shown().contains("再顯示"));
        // ACI only appears after show more; tapping it opens a confirmation with its code and
        // name.
        host.tap("ACI");
        assertTrue(Host.joined(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("✈ ACI 測試機場 ACI"));
        host.tap("OK");
        assertRefused();
        // Behind the gate: after the jump the bubble shows the airport.
        OverlayService.applyBubbleState(service(), new AirportOption("ACI", "測試機場 ACI", "Paris", "France", "UTC", 49.0, 2.5));
        assertEquals("🧭 | ✈ ACI", shown());
    }

    @Test
    public void savedRoutesArePagedAndOneStartsAtTheChosenSpeedAndLaps() throws Exception {
        for (int i = 1; i <= 31; i++) {
            // Route i starts at latitude "25.0" + (100 + i), so route 1 is at 25.0101 and route 31
            // at 25.0131.
            bridge().doApi("routes", "{\"name\":\"河濱 " + i + "\",\"points\":[{\"lat\":25.0" + (100 + i) + ",\"lng\":121.5654},{\"lat\":25.04,\"lng\":121.57}]}");
        }
        host.tap("路線");
        assertTrue(shown(), shown().contains("已儲存的路線（31） | 河濱 1 | "));
        // Route 31 is not on the first page; the regex below shows the second page begins with it,
        // so a page holds 30.
        assertFalse(shown(), shown().contains("河濱 31"));
        host.tap("下一頁");
        // The last page holds route 31 and its clock, then the way back.
        assertTrue(shown(), shown().matches("(?s).*已儲存的路線（31） \\| 河濱 31 \\| [^|]+ \\| ‹ \\| 上一頁.*"));
        host.tap("河濱 31");
        host.tap("開始散步");
        host.choose("5.0 km/h");
        host.choose("3");
        host.tap("設定");
        // The walk control shows the route name, lap 1 of 3 and the chosen speed.
        assertTrue(shown(), shown().contains("🚶 河濱 31 | 第 1/3 圈"));
        assertTrue(shown(), shown().contains("| 5.0 公里/小時 |"));
        host.tap("⏹");
    }

    @Test
    public void savedRoutesShowTheLocalTimeOfTheirStartsZoneOrNoneOutsideEveryZone() throws Exception {
        bridge().doApi("routes", "{\"name\":\"攝政公園\",\"points\":[{\"lat\":51.5313,\"lng\":-0.157},{\"lat\":51.527,\"lng\":-0.153}]}");
        bridge().doApi("routes", "{\"name\":\"太平洋\",\"points\":[{\"lat\":0,\"lng\":-140},{\"lat\":0.01,\"lng\":-140}]}");
        // London's day and time as the list is shown, before or after a minute turns.
        String before = TimeZoneMode.describeArrival(app, "Europe/London");
        host.tap("路線");
        String after = TimeZoneMode.describeArrival(app, "Europe/London");
        // The route in the Pacific at 0, -140 shows no clock.
        assertTrue(shown(), shown().contains("攝政公園 | " + before + " | 太平洋 | --:--") || shown().contains("攝政公園 | " + after + " | 太平洋 | --:--"));
        // Only London gets a clock entry; the Pacific route has none.
        assertEquals(List.of(new kotlin.Pair<>("Europe/London", "")), new ArrayList<>(service().getRouteClocks().values()));
    }

    @Test
    public void aSavedRouteToAnotherDateStartsOnceTheDateIsConfirmed() throws Exception {
        // A device zone whose date differs from Tokyo's now.
        host.setTimeZone(ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).getHour() >= 21 ? "GMT+14:00" : "GMT-12:00");
        IxrebexBridgeTest.allowEveryDate();
        bridge().doApi("routes", "{\"name\":\"澀谷\",\"points\":[{\"lat\":35.658,\"lng\":139.7016},{\"lat\":35.6702,\"lng\":139.7027}]}");
        host.tap("路線");
        host.tap("澀谷");
        host.tap("開始散步");
        host.tap("設定");
        // The differing date opens a confirmation first, and the walk does not start until it is
        // confirmed.
        assertTrue(service().dateDialogOpen);
        assertFalse(shown(), shown().contains("🚶 澀谷"));
        host.tap("OK");
        assertTrue(shown(), shown().contains("🚶 澀谷 | 第 1/1 圈"));
        host.tap("⏹");
    }

    @Test
    public void savedRouteIsSharedAsTextRenamedAndDeleted() throws Exception {
        bridge().doApi("routes", "{\"name\":\"河濱\",\"points\":[{\"lat\":25.033,\"lng\":121.5654},{\"lat\":25.04,\"lng\":121.57}]}");
        host.tap("路線");
        host.tap("河濱");
        host.tap("分享");
        host.tap("複製");
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is a route code containing the first point to six decimals.
        assertTrue(copied, copied.contains("[IxreBex Route v1]") && copied.contains("25.033000, 121.565400"));
        host.tap("重新命名");
        host.type("淡水河濱");
        host.tap("OK");
        // The rename keeps the route count at 1 under the new name.
        assertTrue(shown(), shown().contains("已儲存的路線（1） | 淡水河濱"));
        host.tap("淡水河濱");
        host.tap("刪除");
        host.tap("OK");
        assertEquals("已刪除路線", ShadowToast.getTextOfLatestToast());
        // After deletion the list is empty.
        assertTrue(shown(), shown().contains("已儲存的路線（0）"));
    }

    @Test
    public void historyGoesBackToAnEntry() throws Exception {
        // One history entry at a known point.
        new MovementLogStore(app).append(25.033, 121.5654, "河濱", 100, null);
        host.tap("移動紀錄");
        assertTrue(Host.joined(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("河濱 | 25.03300, 121.56540"));
        // Two taps on the same label are needed before the jump is requested, and it is refused.
        host.tap("前往");
        host.tap("前往");
        assertRefused();
    }

    @Test
    public void pippiStartsAndPausesFromItsControl() throws Exception {
        host.tap("皮皮回家");
        // Before any start, the control shows the stopped state along with its buttons.
        assertTrue(shown(), shown().contains("皮皮回家未啟動 | ▶ | ⏸ | ⏯ | ⏹ | ✕"));
        host.tap("▶");
        assertRefused();
        // Behind the gate: the bridge's start request; the control then pauses it.
        assertTrue(PippiControl.requestStart(app, 60, 0.0, true, 600));
        host.settle(2);
        host.tap("⏸");
        assertTrue(shown(), shown().contains("皮皮回家已暫停"));
        host.tap("⏹");
    }

    @Test
    public void idleScreenShowsAndIsDismissed() throws Exception {
        host.tap("待機畫面");
        // The idle screen collapses the panel; leaving it returns to the bubble alone.
        assertTrue(shown(), shown().contains("待機中 | 數字時鐘 | 離開"));
        assertFalse(service().getExpanded());
        host.tap("離開");
        assertEquals("🧭 | 浮動工具", shown());
    }
}
