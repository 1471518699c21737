/*
 * Robolectric tests that drive the floating overlay service through the Host harness, which
 * supplies the permissions and the taps, drags and long presses. Before ACTION_START, each test
 * grants location, chooses the mock app and allows overlay drawing, so every test begins with the
 * folded bubble. Assertions compare overlay text flattened by shown(). They also read shared
 * static state such as OverlayService.running, MockLocationController's pending position and the
 * current walk engine.
 */
package app.ixrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ixrebex.overlay.MockLocationController;
import app.ixrebex.overlay.OverlayUtilsKt;
import app.ixrebex.overlay.UiTheme;
import app.ixrebex.overlay.WalkControl;
import app.ixrebex.start.Host;
import app.ixrebex.stubs.PlaceGeocoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overlay's bubble, panel, walk control, joystick, location card, result card and theme, run through the service. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private Host host;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        host = new Host();
        host.grantLocation();
        host.chooseMockApp(true);
        host.allowOverlay();
        host.launch(new Intent(OverlayService.ACTION_START).setClassName(app, OverlayService.class.getName()));
    }

    @After
    public void stop() throws Exception {
        // The long-press test ends the service itself, so the stop is sent only while running is
        // still true.
        if (OverlayService.running) host.send(".OverlayService", OverlayService.ACTION_STOP);
    }

    /**
     * Puts each overlay window's joined text on its own line; with no windows left the result is
     * an empty string, which the close tests expect.
     */
    private String shown() {
        List<String> texts = new ArrayList<>();
        for (View window : host.overlayWindows()) texts.add(Host.joined(window));
        return String.join("\n", texts);
    }

    /** Writes a mocked location as the bridge's teleport does behind its gate. */
    private static void teleport(double lat, double lng) {
        MockLocationController.INSTANCE.writeMockLocationIfCurrent(lat, lng, 0f, 0f, MockLocationController.INSTANCE.nextSequence());
    }

    @Test
    public void bubbleOpensTheMainListAndFoldsBack() throws Exception {
        // Folded, only the bubble shows. Its label opens the panel, whose header begins with back,
        // title, fold and close before the first tool, and the fold button brings back the bubble
        // alone.
        assertEquals("🧭 | 浮動工具", shown());
        host.tap("浮動工具");
        assertTrue(shown(), shown().startsWith("‹ | 工具 | – | ✕ | 🎲 | 骰子"));
        host.tap("–");
        assertEquals("🧭 | 浮動工具", shown());
    }

    @Test
    public void longPressClosesTheOverlayButADragOnlyMovesIt() throws Exception {
        View bubble = host.overlayWindows().get(0);
        // The window's y before the drag. A 100 px drag lasting 1.5 s must shift it by exactly 100
        // and leave the service running, so a slow drag is not taken as a long press.
        int y = ((WindowManager.LayoutParams) bubble.getLayoutParams()).y;
        host.drag("浮動工具", 0, 100, 1.5);
        assertTrue(OverlayService.running);
        assertEquals(y + 100, ((WindowManager.LayoutParams) bubble.getLayoutParams()).y);

        host.longPress("浮動工具");
        // A long press ends the service, removes every window and stores the overlay as disabled;
        // the getBoolean default of true means only a written false passes.
        assertFalse(OverlayService.running);
        assertEquals("", shown());
        assertFalse(app.getSharedPreferences("ixrebex_overlay_state", Context.MODE_PRIVATE).getBoolean("enabled", true));
    }

    @Test
    public void walkStartedFromTheAppIsPausedResumedReversedAndStoppedFromItsControl() throws Exception {
        host.launch(host.launcherIntent());
        // Places the device in Taipei, saves a two-point route through the page API, then starts
        // it by the id taken from the save response.
        IxrebexBridgeTest.inTaipei(host);
        String saved = host.callPage("routes", "{\"name\":\"河濱\",\"speed\":5,\"points\":[{\"lat\":25.033,\"lng\":121.5654},{\"lat\":25.04,\"lng\":121.57}]}");
        host.callPage("routes/" + new org.json.JSONObject(saved).getJSONObject("route").getString("id") + "/start", "{}");
        assertTrue(shown(), shown().contains("🚶 河濱 | 第 1/1 圈"));
        host.tap("⏸");
        assertTrue(WalkControl.currentEngine().paused);
        host.tap("▶");
        assertFalse(WalkControl.currentEngine().paused);
        host.tap("⇄");
        assertTrue(WalkControl.currentEngine().reverse);
        host.tap("⏹");
        // A settled second passes before the engine is expected gone and the walk row removed.
        host.settle(1);
        assertNull(WalkControl.currentEngine());
        assertFalse(shown(), shown().contains("🚶"));
    }

    @Test
    public void joystickMovesTheMockedLocationByDirectionForceAndTime() throws Exception {
        teleport(25.033, 121.5654);
        host.tap("浮動工具");
        host.tap("搖桿");
        // Full force north for 3 s at the 18 km/h limit: 15 m.
        host.drag("搖桿", 0, -60, 3);
        float[] moved = new float[2];
        Location.distanceBetween(25.033, 121.5654, MockLocationController.pendingLat, MockLocationController.pendingLng, moved);
        // moved[0] is the distance and moved[1] the initial bearing: 5 m/s for 3 s gives 15 m
        // within 1.5, and a bearing of 0 within 1 degree means due north.
        assertEquals(15, moved[0], 1.5);
        assertEquals(0, moved[1], 1);
    }

    @Test
    public void locationCardNamesThePlaceAndCopiesTheCoordinates() throws Exception {
        PlaceGeocoder.setPlace(place("信義區", "台灣"));
        teleport(25.033, 121.5654);
        host.tap("浮動工具");
        host.tap("目前位置");
        host.settle(2);
        // The card names the stubbed place, then shows the coordinates to six decimals; the copy
        // button puts only those coordinates on the clipboard.
        assertTrue(shown(), shown().contains("信義區, 台灣 25.033000, 121.565400 | 📋"));
        host.tap("📋");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("25.033000, 121.565400", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static android.location.Address place(String locality, String country) {
        android.location.Address address = new android.location.Address(java.util.Locale.TAIWAN);
        address.setLocality(locality);
        address.setCountryName(country);
        return address;
    }

    @Test
    public void resultCardShowsWhileTheOverlayRunsAndCloses() throws Exception {
        OverlayUtilsKt.showResult(app, "✅", "已抵達", "台北101");
        host.settle(1);
        // While the overlay runs, a result card shows icon, title and detail with its own close
        // button, and closing it leaves only the bubble.
        assertTrue(shown(), shown().contains("✅ | 已抵達 | 台北101 | ✕"));
        host.tap("✕");
        assertEquals("🧭 | 浮動工具", shown());

        // A blank detail is left out; with the overlay closed a result goes nowhere.
        OverlayUtilsKt.showResult(app, "✅", "已抵達", " ");
        host.settle(1);
        assertTrue(shown(), shown().contains("✅ | 已抵達 | ✕"));
        host.send(".OverlayService", OverlayService.ACTION_STOP);
        OverlayUtilsKt.showResult(app, "✅", "已抵達", null);
        host.settle(1);
        assertEquals("", shown());
        // Beyond showing nothing, the result does not start the service again.
        assertNull(host.service(OverlayService.class));
    }

    @Test
    public void refreshThemeRestylesTheOpenWindows() throws Exception {
        // The bubble's second child is its label, in the white palette before any theme is saved.
        TextView label = (TextView) ((ViewGroup) host.overlayWindows().get(0)).getChildAt(1);
        assertEquals(UiTheme.paletteFor("white").textPrimary, label.getCurrentTextColor());
        UiTheme.saveTheme(app, "black");
        host.send(".OverlayService", OverlayService.ACTION_REFRESH_THEME);
        // The label is looked up again, so the check holds whether the refresh restyled the views
        // or replaced them.
        label = (TextView) ((ViewGroup) host.overlayWindows().get(0)).getChildAt(1);
        assertEquals(UiTheme.paletteFor("black").textPrimary, label.getCurrentTextColor());
        // If the palettes shared a text colour, the checks above would pass without any restyling.
        assertTrue(UiTheme.paletteFor("white").textPrimary != UiTheme.paletteFor("black").textPrimary);
    }
}
