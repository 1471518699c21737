/*
 * Looks up reflective handles once, when the class loads: ActivityThread, Activity's private
 * main-thread and token fields, and ActivityThread's stop and relaunch methods. Each handle is
 * null when its lookup fails, so callers must check for null first. RestartCallbacks reads the two
 * fields from a dying activity and invokes a stop method through mainHandler.
 */
package recreation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** androidx.core ActivityRecreator's reflective handles on ActivityThread (null where absent). */
public final class ActivityRestarter {
    /**
     * Must stay above the method handles: static fields initialise in textual order, and method()
     * reads this one.
     */
    public static final Class<?> activityThreadClass = activityThread();
    /**
     * Looked up only among Activity's own declared fields, not its superclasses.
     */
    public static final Field mainThreadField = field("mMainThread");
    public static final Field tokenField = field("mToken");
    /**
     * Three-argument stop signature; RestartCallbacks prefers it and falls back to the
     * two-argument one below only when this is null.
     */
    public static final Method performStopMethod =
            method("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method performStopFallbackMethod =
            method("performStopActivity", IBinder.class, boolean.class);
    /** Only used, and only looked up, on API 26 and 27. */
    public static final Method requestRelaunchMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;
    /**
     * Bound to the main looper, so anything posted here runs on the main thread, where
     * ActivityThread drives the lifecycle.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Class<?> activityThread() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            // Any Throwable, including linkage errors, yields null rather than failing class
            // initialisation.
            return null;
        }
    }

    private static Field field(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            // Needed so get() can read the private field from outside Activity.
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            // When activityThreadClass is null this throws NullPointerException, caught below, so
            // every method handle is then null as well.
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
