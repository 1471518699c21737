/*
 * A one-argument lambda that takes a numeric progress value and posts a DownloadProgressUpdater,
 * carrying the owner, the call, that value and the start time, to the owner's mainHandler. The
 * update therefore runs on the handler's thread, not the caller's.
 */
package app.ixrebex.overlay;

import okhttp3.Call;

public final class ProgressForwarder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final Call call;
    public final UpdateManager owner;
    public final long startedAt;

    public ProgressForwarder(UpdateManager owner, Call call, long startedAt) {
        super(1);
        this.owner = owner;
        this.call = call;
        this.startedAt = startedAt;
    }

    @Override
    public final Object invoke(Object obj) {
        long longValue = ((Number) obj).longValue();
        owner.mainHandler.post(new DownloadProgressUpdater(owner, this.call, longValue, this.startedAt));
        return kotlin.Unit.INSTANCE;
    }
}
