/*
 * Launches the app through Host and drives the bridge's feedback/email and settings/analytics
 * paths. It reads stored days back either through a separate UsageAnalytics over the same app
 * context or straight from the ixrebex_usage_analytics preferences. The first test checks that
 * only days before today are uploaded and then removed; the second checks that switching
 * statistics off clears the stored days and keeps new ones from being recorded.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.ixrebex.start.Host;
import app.ixrebex.stubs.AnalyticsStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage statistics as the bridge records them, uploaded to AnalyticsStub. */
@RunWith(RobolectricTestRunner.class)
public class UsageAnalyticsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void usageIsRecordedAndPastDaysAreUploadedThenDropped() throws Exception {
        Host host = new Host();
        UsageAnalytics usage = new UsageAnalytics(app, new LicenseManager(app));
        String today = ActionLimits.formatDate(System.currentTimeMillis());
        // 86_400_000 ms is 24 hours, so this is the date one day before today, in the same format.
        String yesterday = ActionLimits.formatDate(System.currentTimeMillis() - 86_400_000L);
        // A day the app recorded yesterday and has not uploaded yet.
        G1.c_2 days = usage.loadUsage();
        usage.getOrCreateDay(days, yesterday);
        usage.saveUsage(days);
        start(host);
        host.callPage("feedback/email", "{}");
        assertEquals(1L, usage.loadUsage().q(today).q("features").r("feedback_opened", 0L));
        usage.recordActiveDay();
        // Waits up to about 10 s (200 rounds of 0.05 s) for the upload flag to clear and for
        // yesterday to leave storage.
        for (int i = 0; i < 200 && (UsageAnalytics.UPLOADING.get() || usage.loadUsage().q(yesterday) != null); i++) host.settle(0.05);
        assertNull(usage.loadUsage().q(yesterday));
        assertNotNull(usage.loadUsage().q(today));
        // The stub's keys end with "|" and the uploaded date, so yesterday must appear among them
        // and today must not.
        assertTrue(AnalyticsStub.DAYS.keySet().stream().anyMatch(key -> key.endsWith("|" + yesterday)));
        assertFalse(AnalyticsStub.DAYS.keySet().stream().anyMatch(key -> key.endsWith("|" + today)));
    }

    @Test
    public void switchingStatisticsOffWipesThem() throws Exception {
        Host host = new Host();
        start(host);
        SharedPreferences prefs = app.getSharedPreferences("ixrebex_usage_analytics", Context.MODE_PRIVATE);
        host.callPage("feedback/email", "{}");
        assertTrue(prefs.contains("days_json"));
        assertEquals("{\"success\":true,\"enabled\":false}", host.callPage("settings/analytics", "{\"enabled\":false}"));
        assertFalse(prefs.contains("days_json"));
        // With statistics off, recording again must not bring the stored days back.
        host.callPage("feedback/email", "{}");
        assertFalse(prefs.contains("days_json"));
    }

    private static void start(Host host) throws Exception {
        host.grantLocation();
        host.chooseMockApp(true);
        host.launch(host.launcherIntent());
    }
}
