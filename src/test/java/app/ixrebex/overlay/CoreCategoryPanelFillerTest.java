/*
 * Starts the overlay service, opens the "parks" special walks, and then gives CategoryPanelFiller
 * a catalog object directly, reading the rows it adds to a fresh container. Rows are identified by
 * their content description. Children without one are skipped, so they do not enter the compared
 * list. The catalog mixes one riverside area in with four parks areas, so the expected list also
 * checks that areas are filtered by category.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.ixrebex.OverlayService;
import app.ixrebex.start.Host;
import json.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A special-walk category in the overlay lists its areas by their order, then by time zone. */
@RunWith(RobolectricTestRunner.class)
public class CoreCategoryPanelFillerTest {

    @Test
    public void areasShowInTheirOrder() throws Exception {
        Host host = new Host();
        TimeZoneMode.INSTANCE.saveSettings(RuntimeEnvironment.getApplication(), new Rules(true, true, true));
        host.allowOverlay();
        host.send(".OverlayService", OverlayService.ACTION_START);
        OverlayService service = host.service(OverlayService.class);
        service.showSpecialWalks("parks");

        // Orders tie at 2 across zones, and the two order-2 areas are told apart by zone:
        // "Asia/Hong_Kong" sorts before "Asia/Taipei" as a string. "River" has order 1 but is
        // riverside, so it must not appear.
        JsonObject catalog = new JsonObject("{\"success\":true,\"areas\":["
                + "{\"name\":\"Third\",\"name_en\":\"Third\",\"decorCategory\":\"parks\",\"timezone\":\"Asia/Tokyo\",\"order\":3},"
                + "{\"name\":\"River\",\"name_en\":\"River\",\"decorCategory\":\"riverside\",\"timezone\":\"Asia/Tokyo\",\"order\":1},"
                + "{\"name\":\"Second Taipei\",\"name_en\":\"Second Taipei\",\"decorCategory\":\"parks\",\"timezone\":\"Asia/Taipei\",\"order\":2},"
                + "{\"name\":\"First\",\"name_en\":\"First\",\"decorCategory\":\"parks\",\"timezone\":\"Europe/London\",\"order\":1},"
                + "{\"name\":\"Second Hong Kong\",\"name_en\":\"Second Hong Kong\",\"decorCategory\":\"parks\",\"timezone\":\"Asia/Hong_Kong\",\"order\":2}]}");
        LinearLayout container = new LinearLayout(service);
        // Sub-view mode and panel view are read after showSpecialWalks, so they belong to the
        // panel it opened.
        new CategoryPanelFiller(service, service.getSubViewMode(), service.getPanelView(), container, "parks").invoke(catalog);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.getContentDescription() != null) shown.add(row.getContentDescription().toString());
        }
        assertEquals(List.of("First", "Second Hong Kong", "Second Taipei", "Third"), shown);
    }
}
