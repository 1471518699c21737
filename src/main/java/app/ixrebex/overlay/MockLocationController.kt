package app.ixrebex.overlay

import android.app.AppOpsManager
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.os.SystemClock
import android.util.Log
import compat.AppOpsApi
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes the mocked location through the platform test-provider API on the GPS provider, so
 * `LocationManager.getLastKnownLocation(GPS_PROVIDER)` and location listeners see it. Writing
 * works only once this app is the selected mock-location app ([isSelectedAsMockApp]).
 *
 * Writer sessions: only the newest writer may move the location. A writer takes a session number
 * and passes it with every write; a write whose number is no longer the newest is refused
 * (returns false) and the writer must stop.
 * - A walk (WalkService) takes [nextRequestSequence] when it starts, writes each point with
 *   `writeMockLocationIfCurrent(..., requestSequence = seq)` or [setMockLocation], and calls
 *   [invalidateRequestSequence] when it stops.
 * - The joystick takes [nextSequence] when a drag starts and writes each tick with it.
 * - A one-off move (teleport / `jump_to`, a Pippi hop) writes once with a fresh session:
 *   `writeMockLocationIfCurrent(lat, lng, 0f, requestSequence = nextSequence())`.
 * Taking a session makes every older one stale, so a teleport or the joystick ends a running walk.
 * After a write the point is held: [LocationPollingTask] re-pushes it every 300 ms.
 */
object MockLocationController {
    private const val TAG = "IxrebexMockLocation"

    @JvmField val lock = Any()
    @JvmField val keepaliveRunning = AtomicBoolean(false)
    /** The providers written to. */
    @JvmField val entries: List<String> = listOf(LocationManager.GPS_PROVIDER)

    @JvmField @Volatile var locationManager: LocationManager? = null
    /** Set while the real location must come through: the keep-alive stops re-pushing and a paused walk does not resume. */
    @JvmField @Volatile var mockActive = false
    /** The last point written, re-pushed by the keep-alive. */
    @JvmField @Volatile var pendingLat: Double? = null
    @JvmField @Volatile var pendingLng: Double? = null
    @JvmField @Volatile var mockAccuracy = 5f
    @JvmField @Volatile var mockBearing = 0f
    @JvmField @Volatile var mockSpeed = 0f

    @Volatile private var appContext: Context? = null
    // Guarded by lock.
    private var currentSequence = 0L
    private var walkSequence = -1L
    private var testProviderAdded = false

    @JvmStatic
    fun initialize(context: Context) {
        val app = context.applicationContext
        appContext = app
        // One manager per application; a new one has no test provider and no held point yet.
        val manager = app.getSystemService(LocationManager::class.java)
        synchronized(lock) {
            if (manager !== locationManager) {
                locationManager = manager
                testProviderAdded = false
                pendingLat = null
                pendingLng = null
            }
        }
    }

    fun init(context: Context) = initialize(context)

    /** True when this app is the one chosen under Developer options, "Select mock location app". */
    fun isSelectedAsMockApp(): Boolean {
        val context = appContext ?: return false
        val appOps = AppOpsApi.getAppOpsManager(context) ?: return false
        return try {
            AppOpsApi.checkOpNoThrow(appOps, AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), context.packageName) ==
                AppOpsManager.MODE_ALLOWED
        } catch (error: RuntimeException) {
            Log.w(TAG, "Unable to read the mock-location app op", error)
            false
        }
    }

    /** A new walk session; older sessions become stale. */
    fun nextRequestSequence(): Long = synchronized(lock) {
        walkSequence = ++currentSequence
        currentSequence
    }

    /** A new writer session (joystick, teleport, Pippi); older sessions become stale. */
    fun nextSequence(): Long = synchronized(lock) { ++currentSequence }

    /** Makes the walk session stale, if it is still the newest. */
    fun invalidateRequestSequence() {
        synchronized(lock) { if (currentSequence == walkSequence) currentSequence++ }
    }

    /** Writes the point if [requestSequence] is the newest session; false when stale or the write failed. */
    fun writeMockLocationIfCurrent(lat: Double, lng: Double, bearing: Float, speed: Float = 0f, requestSequence: Long): Boolean {
        synchronized(lock) {
            if (requestSequence != currentSequence) return false
            val manager = locationManager ?: return false
            if (!pushMockLocation(manager, lat, lng, mockAccuracy, bearing, speed)) return false
            pendingLat = lat
            pendingLng = lng
            mockBearing = bearing
            mockSpeed = speed
        }
        if (keepaliveRunning.compareAndSet(false, true)) {
            Thread(LocationPollingTask(), "IxrebexMockKeepalive").apply { isDaemon = true }.start()
        }
        return true
    }

    @JvmStatic
    fun setMockLocation(lat: Double, lng: Double, bearing: Float, speed: Float, requestSequence: Long): Boolean =
        writeMockLocationIfCurrent(lat, lng, bearing, speed, requestSequence)

    /** Sets the point on each test provider, adding and enabling the providers on first use. */
    @JvmStatic
    fun pushMockLocation(lm: LocationManager, lat: Double, lng: Double, accuracy: Float, bearing: Float, speed: Float): Boolean =
        synchronized(lock) {
            try {
                if (!testProviderAdded) {
                    for (provider in entries) {
                        try {
                            @Suppress("DEPRECATION")
                            lm.addTestProvider(provider, false, true, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE)
                        } catch (error: IllegalArgumentException) {
                            // Before Android 10 a test provider left from an earlier run is not replaced.
                            Log.i(TAG, "Test provider $provider already present")
                        }
                        lm.setTestProviderEnabled(provider, true)
                    }
                    testProviderAdded = true
                }
                for (provider in entries) {
                    val location = Location(provider).apply {
                        latitude = lat
                        longitude = lng
                        this.accuracy = accuracy
                        this.bearing = bearing
                        this.speed = speed
                        time = System.currentTimeMillis()
                        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    }
                    lm.setTestProviderLocation(provider, location)
                }
                true
            } catch (error: SecurityException) {
                // Not (or no longer) the selected mock-location app.
                testProviderAdded = false
                Log.w(TAG, "Mock location refused", error)
                false
            } catch (error: IllegalArgumentException) {
                Log.w(TAG, "Mock location rejected", error)
                false
            }
        }
}
