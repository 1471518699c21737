/*
 * Watches one activity instance, matched by identity, through lifecycle callbacks. A start of that
 * instance sets started, and its destruction sets destroyed and drops the reference. A later
 * pause, seen after destruction with no start, queues a stop through ActivityThread. The stop is
 * queued only when the paused activity's token equals currentlyRecreatingToken (set by PostedTask
 * kind 3) and its hash code equals the one saved at construction. The stop is queued at most once.
 */
package recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * androidx.core ActivityRecreator's lifecycle check: when the old instance is destroyed without
 * having been stopped, stops it through ActivityThread before it pauses again.
 */
public final class RestartCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentlyRecreatingToken;
    /**
     * Cleared on destruction so the old instance is not held on to.
     */
    private Activity activity;
    /**
     * Saved up front because activity is nulled on destroy, yet the paused instance must still be
     * matched against it.
     */
    private final int recreatingHashCode;
    private boolean started;
    private boolean destroyed;
    /**
     * Once true, later pauses do nothing, so a single stop is posted.
     */
    private boolean stopQueued;

    public RestartCallbacks(Activity aboutToRecreate) {
        this.activity = aboutToRecreate;
        this.recreatingHashCode = aboutToRecreate.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Needs destroyed already true, so a pause before destruction is ignored; started being
        // true means the instance was stopped normally and needs no help.
        if (destroyed && !stopQueued && !started && queueStop(activity)) {
            stopQueued = true;
            // Nulled so a later activity carrying the same token no longer matches.
            currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            destroyed = true;
        }
    }

    private boolean queueStop(Activity activity) {
        try {
            Object token = ActivityRestarter.tokenField.get(activity);
            // Both checks must pass: the token ties the pause to the relaunch under way, and the
            // hash ties it to the instance passed to the constructor.
            if (token != currentlyRecreatingToken || activity.hashCode() != recreatingHashCode) {
                return false;
            }
            Object activityThread = ActivityRestarter.mainThreadField.get(activity);
            // Posted at the front of the main queue so the stop runs before other messages already
            // waiting.
            ActivityRestarter.mainHandler.postAtFrontOfQueue(() -> {
                try {
                    if (ActivityRestarter.performStopMethod != null) {
                        ActivityRestarter.performStopMethod.invoke(activityThread, token, false, "AppCompat recreation");
                    } else {
                        // If both stop handles are null, this throws NullPointerException, which
                        // the Throwable branch below logs.
                        ActivityRestarter.performStopFallbackMethod.invoke(activityThread, token, false);
                    }
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        // Only a plain RuntimeException whose message starts with "Unable to stop"
                        // is rethrown; any other failure is logged and swallowed.
                        throw e;
                    }
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
            });
            // True means the stop was posted, not that it succeeded; its outcome is known only
            // when the posted task runs.
            return true;
        } catch (Throwable t) {
            Log.e("ActivityRecreator", "Exception while fetching field values", t);
            // A failed field read leaves stopQueued false, so a later pause may try again.
            return false;
        }
    }
}
