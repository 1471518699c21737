package activity;

/** androidx.activity FullyDrawnReporter: its posted step reports the activity fully drawn, once. */
public final class ReportScheduler {
    public final Runnable reportFullyDrawn;
    public boolean reported;

    public ReportScheduler(Runnable reportFullyDrawn) {
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public static void runReport(ReportScheduler scheduler) {
        synchronized (scheduler) {
            if (!scheduler.reported) {
                scheduler.reported = true;
                scheduler.reportFullyDrawn.run();
            }
        }
    }
}
