/*
 * Runs a route walk as an Android foreground service that feeds positions from a WalkEngine,
 * running on a daemon worker thread, into MockLocationController. Start intents go to startWalk,
 * which validates the route, stops any earlier walk, persists the route and session, promotes the
 * service to the foreground, builds the engine and starts its thread. Pause, resume and reverse
 * intents act on the running engine and then save its progress. The engine, thread and
 * prepared-start fields are guarded by stateLock and mirrored in companion atomics that other
 * components read. When the worker ends it posts back to the main thread, where
 * clearFinishedEngine tears the service down, and sticky or RESTORE starts rebuild a walk from the
 * saved session.
 */
package app.ixrebex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.widget.Toast
import com.esri.core.geometry.CompatUtils
import compat.ForegroundCompat
import json.JsonArray
import json.JsonObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import androidx.core.app.NotificationCompat
import app.ixrebex.overlay.LatLng
import app.ixrebex.overlay.LicenseManager
import app.ixrebex.overlay.MockLocationController
import app.ixrebex.overlay.MovementLogStore
import app.ixrebex.overlay.RouteStore
import app.ixrebex.overlay.StartRequest
import app.ixrebex.overlay.WalkEngine
import app.ixrebex.overlay.WalkLocationCallback
import app.ixrebex.overlay.WalkProgressCallback
import app.ixrebex.overlay.WalkRoute
import app.ixrebex.overlay.WalkSession
import app.ixrebex.overlay.WalkServiceTask
import app.ixrebex.overlay.WalkSessionStore
import app.ixrebex.overlay.WalkSnapshot
import app.ixrebex.overlay.WalkWakelockRefresher

/**
 * All control arrives through onStartCommand actions, and the single engine field means at most
 * one walk is owned by an instance at a time.
 */
class WalkService : Service() {
    /**
     * Written under stateLock and compared by identity in clearFinishedEngine, commitPreparedStart
     * and persistEngineProgress, so calls tied to a replaced engine do nothing.
     */
    @JvmField var engine: WalkEngine? = null
    /**
     * The worker running engine; stopWalk interrupts it and joins it for up to one second.
     */
    private var engineThread: Thread? = null
    /**
     * Set together with preparedEngineRef when startWalk runs with deferQuota, and cleared when
     * the start is committed or the walk stops.
     */
    private var preparedSession: WalkSession? = null
    /**
     * Created on first use by refreshWakelock and guarded by wakeLockLock; it is null before that,
     * after release and after a failed acquire.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    companion object {
        private const val TAG = "IxrebexWalkService"
        /**
         * Extra carrying the id that ties a START intent to pendingRequest.
         */
        private const val EXTRA_REQUEST_ID = "request_id"
        const val CHANNEL_ID = "ixrebex_walk"
        const val NOTIF_ID = 1001
        const val ACTION_START = "app.ixrebex.walk.START"
        const val ACTION_STOP = "app.ixrebex.walk.STOP"
        const val ACTION_PAUSE = "app.ixrebex.walk.PAUSE"
        const val ACTION_RESUME = "app.ixrebex.walk.RESUME"
        const val ACTION_TOGGLE_REVERSE = "app.ixrebex.walk.TOGGLE_REVERSE"
        const val ACTION_RESTORE = "app.ixrebex.walk.RESTORE"
        const val EXTRA_POINTS_JSON = "points_json"
        const val EXTRA_SPEED = "speed"
        const val EXTRA_LOOP = "loop"
        const val EXTRA_LABEL = "label"
        const val EXTRA_REPEAT_COUNT = "repeat_count"
        /**
         * Checked in parsePointsJson before any point is read: 20,000 points pass and 20,001 fail.
         */
        const val MAX_ROUTE_POINTS = 20000
        private const val MAX_RESTORE_AGE_MS =
            12L * 60L * 60L * 1000L

        /**
         * Two hours, 7,200,000 ms; each refresh restarts this timeout, so a lock that stops being
         * refreshed lapses on its own.
         */
        private const val WAKE_LOCK_TIMEOUT_MS =
            2L * 60L * 60L * 1000L

        // Renewed before the wake lock timeout runs out.
        private const val WAKE_LOCK_REFRESH_MS =
            60L * 60L * 1000L
        /**
         * Fallback in metres per second for intents without EXTRA_SPEED and for speeds startWalk
         * rejects as out of range.
         */
        const val DEFAULT_WALK_SPEED_MPS = 5.0
        /**
         * Set after the engine is published and cleared with compareAndSet, so only the engine
         * being stopped is removed; hasCurrentEngine and refreshWakelock depend on it.
         */
        @JvmField val currentEngineRef =
            AtomicReference<WalkEngine?>(null)
        /**
         * Latest progress snapshot; startWalk resets it to null before each new walk.
         */
        @JvmField val lastProgressRef =
            AtomicReference<WalkSnapshot?>(null)
        /**
         * True while a START or RESTORE intent, or a sticky restart, is being handled; those paths
         * reset it in a finally block, and STOP and onDestroy clear it too.
         */
        @JvmField val startPending = AtomicBoolean(false)
        /**
         * A START is treated as deferred only when its request_id matches this request's id and
         * the request has not been cancelled.
         */
        internal val pendingRequest =
            AtomicReference<StartRequest?>(null)
        /**
         * Engine started paused for a deferred request and not yet committed; commitPreparedStart,
         * stopWalk and clearFinishedEngine clear it only while it still holds that engine.
         */
        @JvmField val preparedEngineRef =
            AtomicReference<WalkEngine?>(null)
        /**
         * Set in onCreate and cleared in onDestroy only if it still points at the instance being
         * destroyed.
         */
        internal val serviceRef = AtomicReference<WalkService?>(null)

        fun hasCurrentEngine(): Boolean =
            currentEngineRef.get() != null

        /**
         * Does nothing when no engine is current.
         */
        fun setPaused(paused: Boolean) {
            currentEngineRef.get()?.paused = paused
        }

        /** The walk worker's body: runs the engine, then hands it back to the main thread. */
        @JvmStatic
        fun runEngineThread(service: WalkService, newEngineHolder: n1.n_2<WalkEngine>) {
            try {
                newEngineHolder.element.start()
            } catch (error: Throwable) {
                // Throwable is caught, so an Error from the engine is logged here instead of
                // escaping the worker as an uncaught exception.
                Log.e(TAG, "engine crashed", error)
            } finally {
                Log.d(TAG, "engine thread ended")
                // Posted from finally, so an engine that crashed is handed back to the main thread
                // the same way as one that ended normally.
                service.mainHandler.post(WalkServiceTask(service, newEngineHolder))
            }
        }

        /**
         * Entry point for callers that hold only the engine holder; it unwraps the holder's
         * element and delegates to the private overload.
         */
        @JvmStatic
        fun clearFinishedEngine(service: WalkService, newEngineHolder: n1.n_2<WalkEngine>) =
            clearFinishedEngine(service, newEngineHolder.element)

        /** Runs on the main thread once the worker of [finishedEngine] has ended. */
        private fun clearFinishedEngine(
            service: WalkService,
            finishedEngine: WalkEngine
        ) {
            synchronized(service.stateLock) {
                // If stopWalk or a newer startWalk has already replaced engine, a late call for
                // this finished engine returns here and leaves the newer walk, its session and the
                // service running.
                if (service.engine !== finishedEngine) return
                service.engine = null
                service.engineThread = null
                currentEngineRef.compareAndSet(finishedEngine, null)
                // A deferred start whose engine ended before commitPreparedStart also drops its
                // pending session settings.
                if (
                    preparedEngineRef.compareAndSet(
                        finishedEngine,
                        null
                    )
                ) {
                    service.preparedSession = null
                }
                // A walk that ends on its own leaves nothing to restore, so the saved session is
                // cleared before the service stops itself.
                service.sessionStore.clearSession()
                service.releaseWakelock()
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
                service.stopSelf()
            }
        }
    }
    /**
     * Lazy, so the store is built with the service as its context only on first use.
     */
    val sessionStore by lazy { WalkSessionStore(this) }
    /**
     * Guards engine, engineThread and preparedSession; the companion atomics are updated alongside
     * these fields but are read without the lock.
     */
    @JvmField val stateLock = Any()
    /**
     * A separate lock for the wake lock, so refreshes posted on the main handler do not wait on
     * stateLock.
     */
    private val wakeLockLock = Any()

    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posted on mainHandler by acquireWakelock and removed again by acquireWakelock and
     * releaseWakelock.
     */
    private val wakeLockRefresh = WalkWakelockRefresher(this)

    private fun acquireWakelock() {
        // Removing first stops a repeated call from stacking a second pending refresh.
        mainHandler.removeCallbacks(wakeLockRefresh)
        refreshWakelock()
        // The first renewal comes after one hour (3,600,000 ms), while the two-hour timeout still
        // has an hour left.
        mainHandler.postDelayed(
            wakeLockRefresh,
            WAKE_LOCK_REFRESH_MS
        )
    }

    /**
     * Finishes a deferred start after the waiting request has taken the engine: it persists the
     * session for recovery and unpauses the engine. It returns false, leaving the engine paused,
     * when the engine was replaced, is stopped or is no longer the prepared one, or when no
     * prepared session remains.
     */
    internal fun commitPreparedStart(
        expectedEngine: WalkEngine
    ): Boolean {
        synchronized(stateLock) {
            if (
                engine !== expectedEngine ||
                expectedEngine.stopped
            ) {
                return false
            }
            if (
                preparedEngineRef.get() !== expectedEngine
            ) {
                return false
            }

            val session =
                preparedSession ?: return false
            // A failed save is logged but does not block the commit; the walk then runs without a
            // restorable session.
            if (
                !sessionStore.saveSession(
                    session.pointsJson,
                    session.speedMps,
                    session.loop,
                    session.label,
                    session.repeatCount
                )
            ) {
                Log.w(
                    TAG,
                    "Walk will continue without " +
                        "process-death recovery"
                )
            }
            // Clearing both marks the start as committed, so a second call with the same engine
            // returns false at the preparedEngineRef check.
            preparedSession = null
            preparedEngineRef.compareAndSet(
                expectedEngine,
                null
            )
            if (expectedEngine.paused) {
                expectedEngine.paused = false
            }
            return true
        }
    }

    /**
     * Every resource lookup in this service, including notification and channel strings, goes
     * through CompatUtils.localizedResources.
     */
    override fun getResources(): Resources {
        return CompatUtils.localizedResources(this)
    }

    override fun onCreate() {
        super.onCreate()
        serviceRef.set(this)
        // Initialised with the application context before any walk can write a location.
        MockLocationController.init(
            applicationContext
        )
        // The channel must exist before startForegroundInternal posts its notification on API 26
        // and later.
        ensureChannel()
    }

    override fun onDestroy() {
        serviceRef.compareAndSet(this, null)
        startPending.set(false)
        // The session is kept, so a later sticky restart or RESTORE can resume the walk.
        stopWalk(clearSession = false)
        super.onDestroy()
    }

    /**
     * Dispatches by intent action. The return value follows whether an engine is running:
     * START_STICKY while a walk exists, otherwise START_NOT_STICKY, so only a live walk is
     * eligible for restart.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A sticky restart delivers a null intent; recover the persisted walk without a new initial GPS write.
        if (intent == null) {
            // Marks a start in progress while the restore runs; the finally below resets it on
            // every path.
            startPending.set(true)
            try {
                if (hasCurrentEngine()) {
                    return START_STICKY
                }
                val restored =
                    sessionStore.loadSession()
                if (restored == null) {
                    Log.w(
                        TAG,
                        "Sticky restart requested without a recoverable walk session"
                    )
                    stopSelf(startId)
                    return START_NOT_STICKY
                }
                // Restores the index, direction, pause state and covered distance; with
                // persistNewSession false, startWalk does not save the route or session again and
                // does not write the first route point.
                if (
                    startWalk(
                        restored.pointsJson,
                        restored.speedMps,
                        restored.loop,
                        restored.label,
                        restored.currentIndex,
                        restored.reversed,
                        restored.paused,
                        persistNewSession = false,
                        repeatCount =
                            restored.repeatCount,
                        initialDistanceMeters =
                            restored.distanceMeters
                    )
                ) {
                    return START_STICKY
                }
                // startWalk failed, so the saved session is cleared and the notification dropped
                // instead of leaving the service lingering.
                stopRejectedStart(startId)
                return START_NOT_STICKY
            } finally {
                startPending.set(false)
            }
        }

        val action = intent?.action
        val requestId =
            intent?.getStringExtra(EXTRA_REQUEST_ID)
        // Any other pending request, or none, gives null here, and the START is then handled as an
        // immediate one or, if it carried an id, discarded below.
        val currentRequest =
            pendingRequest.get()
                ?.takeIf { current ->
                    current.id == requestId &&
                        !current.ready.isCancelled
                }
        // START and RESTORE have the service promoted to the foreground before any route is
        // parsed.
        val completesPendingStart =
            action == ACTION_START ||
                action == ACTION_RESTORE

        if (completesPendingStart) {
            // promotePendingStart has already cleared the session and stopped this start id; the
            // waiting request receives an error instead of an engine.
            if (!promotePendingStart(startId)) {
                currentRequest?.ready
                    ?.completeExceptionally(
                        IllegalStateException(
                            "Foreground service unavailable"
                        )
                    )
                startPending.set(false)
                return START_NOT_STICKY
            }
        }

        try {
            when (action) {
            ACTION_START -> {
                // The intent names a request that is no longer pending or was cancelled, so
                // nothing starts and any walk already running is left untouched.
                if (
                    requestId != null &&
                    currentRequest == null
                ) {
                    Log.w(
                        TAG,
                        "Discarding expired walk start request"
                    )
                    if (!hasCurrentEngine()) {
                        stopRejectedStart(startId)
                    }
                    return if (
                        hasCurrentEngine()
                    ) {
                        START_STICKY
                    } else {
                        START_NOT_STICKY
                    }
                }
                // Missing or blank points end the start here; malformed JSON is caught later
                // inside startWalk.
                val pts = intent.getStringExtra(EXTRA_POINTS_JSON)
                if (pts.isNullOrBlank()) {
                    Log.e(TAG, "Walk start rejected: missing route points")
                    stopRejectedStart(startId)
                    return START_NOT_STICKY
                }
                // Absent extras fall back to DEFAULT_WALK_SPEED_MPS, no loop, an empty label and
                // one repetition; startWalk later replaces out-of-range speeds.
                val speed =
                    intent.getDoubleExtra(
                        EXTRA_SPEED,
                        DEFAULT_WALK_SPEED_MPS
                    )
                val loop = intent.getBooleanExtra(EXTRA_LOOP, false)
                val label = intent.getStringExtra(EXTRA_LABEL).orEmpty()
                val repeatCount =
                    intent.getIntExtra(
                        EXTRA_REPEAT_COUNT,
                        1
                    )
                // A live request makes the start deferred: the engine begins paused, and saving
                // the session waits for commitPreparedStart.
                val deferred =
                    currentRequest != null
                if (
                    startWalk(
                        pts,
                        speed,
                        loop,
                        label,
                        initialPaused = deferred,
                        repeatCount = repeatCount,
                        deferQuota = deferred
                    )
                ) {
                    val ready = currentRequest?.ready
                    if (ready != null) {
                        val candidate =
                            requireNotNull(engine)
                        // If the request will not take the engine, the walk just started is
                        // stopped with its session cleared and the start is rejected.
                        if (
                            !ready.complete(
                                candidate
                            )
                        ) {
                            stopWalk(
                                clearSession = true
                            )
                            stopRejectedStart(
                                startId
                            )
                            return START_NOT_STICKY
                        }
                    }
                } else {
                    currentRequest?.ready
                        ?.completeExceptionally(
                            IllegalStateException(
                                "Walk startup failed"
                            )
                        )
                    stopRejectedStart(startId)
                    return START_NOT_STICKY
                }
            }
            // Stops with the session cleared, so nothing is restored afterwards, then leaves the
            // foreground and ends the service.
            ACTION_STOP -> {
                startPending.set(false)
                stopWalk(clearSession = true)
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_NOT_STICKY
            }
            // Pause and resume go through the companion helper and then save the engine's index,
            // direction, pause flag and distance; without a running engine the intent does
            // nothing.
            ACTION_PAUSE -> engine?.let {
                setPaused(true)
                persistEngineProgress(it)
            }
            ACTION_RESUME -> engine?.let {
                setPaused(false)
                persistEngineProgress(it)
            }
            // Flips direction and saves it, so a restore resumes in the same direction.
            ACTION_TOGGLE_REVERSE ->
                engine?.let {
                    it.toggleReverse()
                    persistEngineProgress(it)
                }

            // A running walk takes precedence; otherwise the saved session is replayed as in the
            // sticky-restart branch, and a missing or unusable session stops this start.
            ACTION_RESTORE -> {
                if (hasCurrentEngine()) {
                    return START_STICKY
                }
                val restored =
                    sessionStore.loadSession()
                        ?: run {
                            stopRejectedStart(startId)
                            return START_NOT_STICKY
                        }
                if (
                    !startWalk(
                        restored.pointsJson,
                        restored.speedMps,
                        restored.loop,
                        restored.label,
                        restored.currentIndex,
                        restored.reversed,
                        restored.paused,
                        persistNewSession = false,
                        repeatCount =
                            restored.repeatCount,
                        restored.distanceMeters
                    )
                ) {
                    stopRejectedStart(startId)
                    return START_NOT_STICKY
                }
            }
            else -> {
                Log.w(TAG, "Ignoring unknown walk action: ${action}")
            }
            }

            // Reached after pause, resume, reverse, unknown actions and successful starts.
            return if (hasCurrentEngine()) {
                START_STICKY
            } else {
                START_NOT_STICKY
            }
        } finally {
            // Only START and RESTORE reset the flag here, so other actions leave the flag of a
            // start in progress alone.
            if (
                completesPendingStart
            ) {
                startPending.set(false)
            }
        }
    }

    /**
     * Binding is not supported; clients control the walk only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs only on API 26 and later, and creates the channel only when it is missing.
     */
    private fun ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr =
                getSystemService(
                    NotificationManager::class.java
                )
            if (
                mgr.getNotificationChannel(CHANNEL_ID) ==
                null
            ) {
                val channel =
                    NotificationChannel(
                        CHANNEL_ID,
                        getString(R.string.walking_notification_channel),
                        NotificationManager
                            .IMPORTANCE_LOW
                    ).apply {
                        description =
                            getString(R.string.walking_notification_channel_desc)
                        setShowBadge(false)
                    }
                mgr.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Saves progress only if activeEngine is still this service's engine, checked under stateLock,
     * so a replaced walk cannot overwrite the current one's session; distance is null while the
     * engine has no snapshot.
     */
    private fun persistEngineProgress(
        activeEngine: WalkEngine
    ) {
        synchronized(stateLock) {
            if (engine === activeEngine) {
                sessionStore.updateProgress(
                    activeEngine.index,
                    activeEngine.reverse,
                    activeEngine.paused,
                    activeEngine.snapshot
                        ?.distance
                )
            }
        }
    }

    /**
     * Builds the ongoing walk notification, whose Stop action sends ACTION_STOP back to this
     * service and whose tap opens MainActivity, then enters the foreground; callers catch
     * RuntimeException from this call.
     */
    private fun startForegroundInternal() {
        val stopIntent =
            Intent(
                this,
                WalkService::class.java
            ).apply { action = ACTION_STOP }
        val stopPending =
            PendingIntent.getService(
                this,
                0,
                stopIntent,
                PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new instance.
        val openIntent =
            Intent(
                this,
                MainActivity::class.java
            ).apply {
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        val openPending =
            PendingIntent.getActivity(
                this,
                0,
                openIntent,
                PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        val builder =
            NotificationCompat.Builder(
                this,
                CHANNEL_ID
            ).apply {
                    setContentTitle(
                        getString(R.string.moving_gps)
                    )
                    setContentText(
                        getString(R.string.moving_gps_notification)
                    )
                    setSmallIcon(
                        android.R.drawable.ic_menu_directions
                    )
                    setContentIntent(openPending)
                    addAction(
                        android.R.drawable.ic_media_pause,
                        getString(R.string.stop),
                        stopPending
                    )
                    setOngoing(true)
                // Priority applies only below API 26; from API 26 the channel's low importance
                // governs.
                setPriority(
                    Notification.PRIORITY_LOW
                )
            }
        val notification = builder.build()
        // From API 29 the call goes through ForegroundCompat; older versions call startForeground
        // with NOTIF_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundCompat
                .startForeground(
                    this,
                    notification
                )
        } else {
            startForeground(
                NOTIF_ID,
                notification
            )
        }
    }

    /**
     * Used before START or RESTORE work begins; on failure it clears the saved session and stops
     * this start id, so the caller only has to fail the pending request and return.
     */
    private fun promotePendingStart(
        startId: Int
    ): Boolean {
        return try {
            startForegroundInternal()
            true
        } catch (error: RuntimeException) {
            Log.e(
                TAG,
                "Unable to promote pending walk start",
                error
            )
            sessionStore.clearSession()
            stopSelf(startId)
            return false
        }
    }

    private fun newEngineReversed(): Boolean =
        engine?.reverse == true

    private fun newEnginePaused(): Boolean =
        engine?.paused == true

    /**
     * Creates the wake lock on first use and restarts its two-hour timeout; with no current engine
     * it returns at once, so a refresh that fires after the walk has ended acquires nothing.
     */
    fun refreshWakelock() {
        synchronized(wakeLockLock) {
            if (!hasCurrentEngine()) {
                return
            }
            try {
                // Reuses the existing lock object; a new one is created only when none exists,
                // including after a failure has cleared it.
                val lock =
                    wakeLock
                        ?: (
                            getSystemService(
                                Context.POWER_SERVICE
                            ) as PowerManager
                        )
                            .newWakeLock(
                                PowerManager
                                    .PARTIAL_WAKE_LOCK,
                                "Ixrebex::WalkWakeLock"
                            ).apply {
                                // Not reference counted, so one release always frees the lock
                                // whatever number of acquires came before.
                                setReferenceCounted(false)
                                wakeLock = this
                            }

                // Release and re-acquire to restart the timeout.
                if (lock.isHeld) lock.release()
                lock.acquire(
                    WAKE_LOCK_TIMEOUT_MS
                )
            } catch (error: RuntimeException) {
                // On failure the lock is released if held and then dropped, so the next refresh
                // starts with a fresh lock; a release error is attached to the original one.
                try {
                    wakeLock
                        ?.takeIf { it.isHeld }
                        ?.release()
                } catch (releaseError: RuntimeException) {
                    error.addSuppressed(releaseError)
                }
                wakeLock = null
                Log.e(
                    TAG,
                    "Unable to acquire or renew walk wake lock",
                    error
                )
            }
        }
    }

    private fun releaseWakelock() {
        // Cancels the pending refresh first, outside wakeLockLock, so no queued refresh runs
        // against the lock being released.
        mainHandler.removeCallbacks(wakeLockRefresh)
        synchronized(wakeLockLock) {
            try {
                wakeLock
                    ?.takeIf { it.isHeld }
                    ?.release()
            } catch (error: RuntimeException) {
                Log.w(
                    TAG,
                    "Unable to release walk wake lock",
                    error
                )
            }
            wakeLock = null
        }
    }

    /**
     * Parses an array of objects with lat and lng. The size cap is checked before any element is
     * read, and a non-finite or out-of-range coordinate throws with its index: lat 91.0 at index 3
     * fails as invalid latitude at index 3. An empty array yields an empty list, which startWalk
     * rejects.
     */
    private fun parsePointsJson(json: String): List<LatLng> {
        val array = JsonArray(json)
        val values = array.values
        require(values.size <= MAX_ROUTE_POINTS) {
            "route exceeds $MAX_ROUTE_POINTS points"
        }

        val points = mutableListOf<LatLng>()
        for (index in values.indices) {
            val point = array.getObject(index)
            val lat = point.getDouble("lat")
            val lng = point.getDouble("lng")
            require(
                lat.isFinite() &&
                    lat in -90.0..90.0
            ) {
                "invalid latitude at index $index"
            }
            require(
                lng.isFinite() &&
                    lng in -180.0..180.0
            ) {
                "invalid longitude at index $index"
            }
            points.add(LatLng(lat, lng))
        }
        return points
    }

    /**
     * Starts a walk and returns true once its worker is running. Input is fully validated before
     * stopWalk, so a malformed request leaves the running walk alone; any later failure returns
     * false with the previous walk already stopped. persistNewSession false marks a restore,
     * skipping the route save, session save, first GPS write and history entry; deferQuota marks a
     * start that waits for commitPreparedStart.
     */
    private fun startWalk(
        pointsJson: String,
        speed: Double,
        loop: Boolean,
        label: String,
        initialIndex: Int = 0,
        initialReversed: Boolean = false,
        initialPaused: Boolean = false,
        persistNewSession: Boolean = true,
        repeatCount: Int = 1,
        initialDistanceMeters: Double? = null,
        deferQuota: Boolean = false
    ): Boolean {
        val points =
            try {
                val parsed =
                    parsePointsJson(pointsJson)

                // Validate the distance offset before the running walk is stopped.
                val candidateRoute =
                    WalkRoute(
                        repeatCount,
                        parsed,
                        loop
                    )
                // A null distance passes because the let yields null rather than false; 1500.0 on
                // a route whose totalLength is 1200.0 fails and returns false.
                require(
                    initialDistanceMeters
                        ?.let {
                            it.isFinite() &&
                                it >= 0.0 &&
                                it <= candidateRoute.totalLength
                        } != false
                )
                parsed
            } catch (e: Exception) {
                Log.e(TAG, "points json parse failed", e)
                return false
            }

        // From here on the previous walk is gone, even if this start fails.
        stopWalk(clearSession = false)
        lastProgressRef.set(null)

        // Checked after stopWalk, so a one-point route still ends the previous walk and clears its
        // session.
        if (points.size < 2) {
            Log.e(TAG, "points < 2")
            sessionStore.clearSession()
            return false
        }
        // Out-of-range speeds are replaced, not clamped: 0.0, NaN and 60.0 all become 5.0, while
        // 0.1 and 50.0 are kept.
        val safeSpeed =
            speed
                .takeIf { it.isFinite() && it in 0.1..50.0 }
                ?: DEFAULT_WALK_SPEED_MPS
        if (persistNewSession) {
            try {
                val store =
                    RouteStore(applicationContext)
                val document =
                    JsonObject().apply {
                        // These put calls take the value first and the key second; the name is the
                        // label or the default route string cut to 80 characters, so a
                        // 120-character label keeps its first 80.
                        put(
                            label.ifBlank {
                                getString(R.string.walk_route)
                            }.take(80),
                            "name"
                        )
                        put(
                            JsonArray(pointsJson),
                            "points"
                        )
                        put(safeSpeed, "speed")
                        putBoolean("loop", loop)
                        put("walk", "source")
                        put(
                            repeatCount,
                            "repeat_count"
                        )
                    }
                // For a new start, saving the route is required: any failure shows a toast and
                // aborts the walk.
                store.saveCurrent(document)
                store.saveLastWalk(document)
            } catch (error: Exception) {
                Log.e(
                    TAG,
                    "Unable to preserve complete walking route",
                    error
                )
                Toast
                    .makeText(
                        this,
                        getString(R.string.could_not_save_route_try_again),
                        Toast.LENGTH_LONG
                    ).show()
                return false
            }
        }
        // Taken after stopWalk has invalidated the old sequence; the same value tags the first
        // write below and is handed to the engine's location callback.
        val requestSequence =
            MockLocationController
                .nextRequestSequence()
        // Example: initialIndex 7 on a 5-point route becomes 4, and -2 becomes 0.
        val safeInitialIndex =
            initialIndex.coerceIn(
                0,
                points.lastIndex
            )
        // A deferred start clears any saved session first and aborts if that fails, so no old
        // session remains before commitPreparedStart saves the new one.
        if (deferQuota) {
            if (
                !sessionStore.clearSession()
            ) {
                return false
            }
        }
        // Only new, non-deferred starts save the session here; restores already have one, and
        // deferred starts save theirs in commitPreparedStart.
        if (
            persistNewSession &&
            !deferQuota &&
            !sessionStore.saveSession(
                pointsJson,
                safeSpeed,
                loop,
                label,
                repeatCount
            )
        ) {
            Log.w(
                TAG,
                "Walk will continue without process-death recovery"
            )
        }
        // Foreground promotion comes before the first GPS write and before the engine exists, so a
        // failure leaves no running walk and no saved session.
        try {
            startForegroundInternal()
        } catch (error: RuntimeException) {
            Log.e(
                TAG,
                "Unable to promote walk service to foreground",
                error
            )
            sessionStore.clearSession()
            return false
        }
        // Only new starts write the first point; a restore resumes from its saved index without
        // it, and a failed write ends the start before any engine exists.
        if (
            persistNewSession &&
            !MockLocationController
                .writeMockLocationIfCurrent(
                    points.first().lat,
                    points.first().lng,
                    0f,
                    requestSequence = requestSequence
                )
        ) {
            Log.e(
                TAG,
                "Initial walking GPS write failed; allowance must not be consumed"
            )
            sessionStore.clearSession()
            return false
        }
        // Created empty and filled with newEngine after construction, because the callbacks passed
        // to the engine's constructor need a way to reach it.
        val newEngineHolder =
            n1.n_2<WalkEngine>()
        val progressState =
            n1.m_2()

        val onLocationWrite =
            WalkLocationCallback(
                requestSequence,
                newEngineHolder
            )
        val progressListener =
            WalkProgressCallback(
                this,
                newEngineHolder,
                progressState
            )

        val newEngine =
            WalkEngine(
                points,
                safeSpeed,
                loop,
                safeInitialIndex,
                initialReversed,
                initialPaused,
                repeatCount,
                initialDistanceMeters,
                onLocationWrite,
                progressListener
            )
        newEngineHolder.element = newEngine
        // engine and the prepared state are published together under stateLock, so
        // commitPreparedStart sees both or neither.
        synchronized(stateLock) {
            engine = newEngine
            if (deferQuota) {
                preparedEngineRef.set(
                    newEngine
                )
                preparedSession =
                    WalkSession(
                        pointsJson,
                        safeSpeed,
                        loop,
                        label,
                        0,
                        false,
                        true,
                        System.currentTimeMillis(),
                        repeatCount,
                        null
                    )
            }
        }
        // Set before acquireWakelock, because refreshWakelock returns without acquiring when no
        // engine is current.
        currentEngineRef.set(newEngine)
        acquireWakelock()
        val notifContext =
            applicationContext
        val notifLabel =
            label.ifBlank { getString(R.string.walk_route) }
        // Asks OverlayService to show its walk control with the label, or the default route name
        // when the label is blank.
        OverlayService.notifyRunning(
            notifContext,
            Intent(
                notifContext,
                OverlayService::class.java
            ).apply {
                action =
                    "app.ixrebex.overlay.SHOW_WALK_CONTROL"
                putExtra(
                    EXTRA_LABEL,
                    notifLabel
                )
            }
        )
        val engineTask =
            WalkServiceTask(newEngineHolder, this)
        // A daemon thread, so the worker does not keep the JVM alive by itself.
        val newThread =
            Thread(
                engineTask,
                "IxrebexWalkEngine"
            ).apply { isDaemon = true }
        // Assigned before start, so stopWalk can interrupt and join the worker even if it ends
        // right away.
        synchronized(stateLock) {
            engineThread = newThread
        }
        try {
            newThread.start()
        } catch (error: RuntimeException) {
            Log.e(
                TAG,
                "Unable to start walking worker",
                error
            )
            // If the thread cannot start, the engine just published is withdrawn and its session
            // cleared.
            stopWalk(clearSession = true)
            return false
        }

        // Record the started walk in the route history.
        try {
            // Only new starts add a history entry; failures here are logged and shown, but the
            // walk keeps running and true is still returned.
            if (persistNewSession) {
                // Sums the haversine great-circle length, in metres, of each consecutive pair,
                // plus a closing segment back to the first point when loop is set; two points
                // 0.001 degrees of latitude apart give about 111 m.
                val distM =
                    buildList {
                        for (i in 1 until points.size) {
                            add(
                                points[i - 1] to
                                    points[i]
                            )
                        }
                        // The earlier size check already guarantees two points, so a looped route
                        // always gets its closing segment.
                        if (loop && points.size >= 2) {
                            add(
                                points.last() to
                                    points.first()
                            )
                        }
                    }.sumOf { (first, second) ->
                        val latDiff =
                            Math.toRadians(
                                second.lat -
                                    first.lat
                            )
                        val lngDiff =
                            Math.toRadians(
                                second.lng -
                                    first.lng
                            )
                        val halfLatChord =
                            sin(latDiff / 2.0)
                        val halfLngChord =
                            sin(lngDiff / 2.0)
                        val h =
                            halfLngChord *
                                halfLngChord *
                                (
                                    cos(
                                        Math.toRadians(
                                            second.lat
                                        )
                                    ) *
                                        cos(
                                            Math.toRadians(
                                                first.lat
                                            )
                                        )
                                ) +
                                halfLatChord *
                                halfLatChord
                        // h is the haversine term; twice atan2 of its square root against the
                        // square root of 1 minus h gives the central angle, which is then scaled
                        // to metres.
                        atan2(
                            sqrt(h),
                            sqrt(1.0 - h)
                        ) *
                            2.0 *
                            6371000.0
                    }
                val first = points.first()
                val summary =
                    JsonObject().apply {
                        put(
                            points.size,
                            "point_count"
                        )
                        put(distM, "distance_m")
                        put(
                            safeSpeed,
                            "speed"
                        )
                        putBoolean("loop", loop)
                        put(
                            "started",
                            "event"
                        )
                        put(
                            repeatCount,
                            "repeat_count"
                        )
                        put(
                            newEngine
                                .snapshot
                                ?.totalDistance,
                            "total_distance_m"
                        )
                    }
                // History length depends on the licence plan: 1000 entries when the plan is pro,
                // compared ignoring case, and 10 otherwise.
                val maxEntries =
                    if (
                        LicenseManager(
                            applicationContext
                        )
                            .currentPlan()
                            .equals(
                                "pro",
                                ignoreCase = true
                            )
                    ) {
                        1000
                    } else {
                        10
                    }
                // check turns a false append into an IllegalStateException, which the catch below
                // handles like any other history error.
                check(
                    MovementLogStore(
                        applicationContext
                    ).append(
                        first.lat,
                        first.lng,
                        label,
                        maxEntries,
                        summary
                    )
                ) {
                    "Walking route history could not be saved"
                }
            }
        } catch (error: Exception) {
            Log.e(
                TAG,
                "Walk started, but route history could not be saved",
                error
            )
            Toast
                .makeText(
                    this,
                    getString(R.string.could_not_save_route_try_again),
                    Toast.LENGTH_LONG
                ).show()
        }
        return true
    }

    /**
     * Ends a start that produced no walk: it clears the saved session, drops the notification and
     * stops only this start id, so a newer start command keeps the service alive.
     */
    private fun stopRejectedStart(startId: Int) {
        sessionStore.clearSession()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf(startId)
    }

    /**
     * Stops the current walk and waits briefly for its worker. The fields are set to null under
     * stateLock, so the clearFinishedEngine later posted by that worker finds a different engine
     * and does not stop the service; the interrupt and join happen outside the lock.
     */
    private fun stopWalk(clearSession: Boolean) {
        // The request sequence is invalidated before the engine fields are cleared or the engine
        // is flagged as stopped.
        MockLocationController
            .invalidateRequestSequence()
        val activeWalk: WalkEngine?
        val activeThread: Thread?
        synchronized(stateLock) {
            activeWalk = engine
            activeThread = engineThread
            engine = null
            engineThread = null
            preparedEngineRef.compareAndSet(
                activeWalk,
                null
            )
            preparedSession = null
        }
        // Set after the fields are cleared; commitPreparedStart refuses an engine flagged as
        // stopped.
        activeWalk?.stopped = true
        currentEngineRef.compareAndSet(
            activeWalk,
            null
        )

        activeThread?.interrupt()
        try {
            // Waits at most 1,000 ms; a worker still alive after that is only logged, and the
            // method carries on.
            activeThread?.join(1_000L)
            if (activeThread?.isAlive == true) {
                Log.w(
                    TAG,
                    "Walk engine did not stop within 1 second"
                )
            }
        } catch (error: InterruptedException) {
            // Restores the interrupt status so the caller can still see the interruption.
            Thread.currentThread().interrupt()
            Log.w(
                TAG,
                "Interrupted while waiting for walk engine to stop",
                error
            )
        }
        // onDestroy and the stop at the start of startWalk keep the session; STOP and failures
        // after the worker was created clear it.
        if (clearSession) {
            sessionStore.clearSession()
        }
        // Released last, after the worker has been told to stop; this also cancels the pending
        // refresh.
        releaseWakelock()
    }

}
