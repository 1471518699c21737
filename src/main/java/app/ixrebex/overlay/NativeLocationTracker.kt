/*
 * Holds the state of one native location request: its registered listeners, a main-thread handler
 * that runs a timeout runnable, and the callback waiting for a LocationResult. complete delivers a
 * result once, and before that stopListening cancels the timeout and unregisters every listener.
 */
package app.ixrebex.overlay

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class NativeLocationTracker(context: Context) {
    val context = context.applicationContext
    val locationManager =
        this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val handler = Handler(Looper.getMainLooper())
    val finished = AtomicBoolean(false)
    val listeners = ArrayList<LocationListener>()
    var pendingTimeout: Runnable? = null
    var pendingCallback: ((LocationResult) -> Unit)? = null

    fun stopListening() {
        pendingTimeout?.let(handler::removeCallbacks)
        pendingTimeout = null
        listeners.forEach { listener ->
            try {
                locationManager.removeUpdates(listener)
            } catch (exception: RuntimeException) {
                Log.w("IxrebexNativeHome", "Unable to remove native-location listener", exception)
            }
        }
        listeners.clear()
    }

    fun complete(result: LocationResult) {
        // compareAndSet lets only the first caller through, so a timeout racing a listener result
        // cannot invoke the callback twice.
        if (!finished.compareAndSet(false, true)) return
        // The callback is read before cleanup and invoked last, so it runs after the listeners are
        // already removed.
        val callback = pendingCallback
        stopListening()
        pendingCallback = null
        callback?.invoke(result)
    }
}
