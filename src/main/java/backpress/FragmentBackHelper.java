/*
 * Connects the platform back callback to an OnBackPressedDispatcher once the activity's lifecycle
 * reaches creation.
 */
package backpress;

import android.os.Build;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/** androidx.activity ComponentActivity's addObserverForBackInvoker, under its accessor's name. */
public final class FragmentBackHelper {
    /** Once the activity is created (API 33+), system back invokes the dispatcher. */
    public static void _access$addObserverForBackInvoker(ComponentActivity activity, OnBackPressedDispatcher dispatcher) {
        // Only ON_CREATE acts; every other lifecycle event reaches this observer and is ignored.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // getOnBackInvokedDispatcher exists only from API 33, so older devices register
            // nothing here.
            if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                // Each back invocation, at default priority, runs dispatcher.onBackPressed.
                activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, dispatcher::onBackPressed);
            }
        });
    }
}
