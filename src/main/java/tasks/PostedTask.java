package tasks;

import android.app.Application;

import recreation.RestartCallbacks;

/** The steps androidx.core ActivityRecreator posts to the main thread around a relaunch. */
public final class PostedTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PostedTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            // (callbacks, token): the relaunch of this token is under way.
            ((RestartCallbacks) first).currentlyRecreatingToken = second;
        } else {
            // (application, callbacks): the relaunch is over.
            ((Application) first).unregisterActivityLifecycleCallbacks((RestartCallbacks) second);
        }
    }
}
