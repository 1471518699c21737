/*
 * Drives an AirportLetterSection for the letter 'X' inside a started OverlayService and reads the
 * rows it builds through their joined text. The list holds 63 options: 61 generated codes, one
 * lower-case code with a leading space, and one that starts with an accented letter. The header
 * then counts 62, so the accented code is not filed under X. Clicking a row opens a confirm
 * dialog, found through ShadowDialog, and clicking the "more" row changes the service's visible
 * count and sub-view mode.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.ixrebex.OverlayService;
import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One letter's airports in the overlay: an airport row asks to confirm that airport, "+ more" shows the next 60. */
@RunWith(RobolectricTestRunner.class)
public class CoreAirportLetterSectionTest {

    /** The innermost clickable view whose texts contain text. */
    static View clickable(View view, String text) {
        // Children are searched before the view itself, depth first. A clickable row therefore
        // wins over a clickable parent whose joined text holds the same words.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Gives null when neither this view nor any descendant is clickable with matching text.
        // Callers call performClick on the result at once, so a missing row fails with a
        // NullPointerException.
        return view.isClickable() && Host.joined(view).contains(text) ? view : null;
    }

    @Test
    public void rowsConfirmTheirAirportAndMoreShowsTheNextPage() throws Exception {
        Host host = new Host();
        TimeZoneMode.INSTANCE.saveSettings(RuntimeEnvironment.getApplication(), new Rules(true, true, true));
        host.allowOverlay();
        host.send(".OverlayService", OverlayService.ACTION_START);
        OverlayService service = host.service(OverlayService.class);

        List<AirportOption> airports = new ArrayList<>();
        // i / 26 picks the second letter and i % 26 the third. So i = 1 gives XAB, "Airport 1",
        // and i = 60 gives XCI.
        for (int i = 0; i < 61; i++) airports.add(new AirportOption("X" + (char) ('A' + i / 26) + (char) ('A' + i % 26), "Airport " + i, "City", "Land", "Asia/Tokyo", 35.5, 139.7));
        // Codes are trimmed and upper-cased for their letter; an accented letter is not an A-Z one.
        airports.add(new AirportOption(" xzz", "Lower", "City", "Land", "Asia/Tokyo", 35.5, 139.7));
        airports.add(new AirportOption("ÉXA", "Accent", "City", "Land", "Asia/Tokyo", 35.5, 139.7));
        LinearLayout section = new LinearLayout(service);
        new AirportLetterSection(service, section, 'X').invoke(airports);

        assertTrue(Host.joined(section), Host.joined(section).startsWith("X · 62 個機場"));
        // 62 airports minus a first page of 60 leaves 2, and the "more" row comes last in the
        // section.
        assertTrue(Host.joined(section).endsWith("再顯示 2 個"));
        clickable(section, "XAB · Airport 1").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.joined(confirm.getWindow().getDecorView()).contains("✈ XAB Airport 1"));

        clickable(section, "再顯示 2 個").performClick();
        // One click gives 120, another 60 beyond the first page, even though only 62 airports
        // exist.
        assertEquals(120, service.airportVisibleCount);
        assertEquals("airports:list", service.getSubViewMode());
    }
}
