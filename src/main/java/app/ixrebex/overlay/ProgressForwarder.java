package app.ixrebex.overlay;

import okhttp3.Call;

public final class ProgressForwarder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final Call call;
    public final UpdateManager owner;
    public final long startedAt;

    public ProgressForwarder(UpdateManager updateManager, Call call, long j) {
        super(1);
        this.owner = updateManager;
        this.call = call;
        this.startedAt = j;
    }

    /**
     * Posts each value, with the call and start time, to mainHandler. DownloadProgressUpdater
     * therefore runs on that handler's thread.
     */
    @Override
    public final Object invoke(Object obj) {
        long longValue = ((Number) obj).longValue();
        UpdateManager owner = this.owner;
        owner.mainHandler.post(new DownloadProgressUpdater(owner, this.call, longValue, this.startedAt));
        return kotlin.Unit.INSTANCE;
    }
}
