/*
 * Robolectric tests for WalkService, which walks the mocked GPS position along a route given as
 * intent extras. Results are read from three places: the last known GPS fix, the walk session
 * persisted by WalkSessionStore, and the engine held by WalkControl. The tests cover laps and
 * ending, pause, resume and reverse, restarts and restoring from MainActivity, the wake lock, and
 * history and route records. They also cover starts made through IxrebexBridge, deferred starts
 * committed later and starts that are refused. Each test stops the walk afterwards.
 */
package app.ixrebex

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import app.ixrebex.overlay.LicenseManager
import app.ixrebex.overlay.MovementLogStore
import app.ixrebex.overlay.RouteStore
import app.ixrebex.overlay.StartRequest
import app.ixrebex.overlay.WalkControl
import app.ixrebex.overlay.WalkEngine
import app.ixrebex.overlay.WalkSessionStore
import app.ixrebex.start.Host
import json.JsonArray
import json.JsonObject
import java.time.Duration
import java.util.concurrent.FutureTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class WalkServiceTest {
    /**
     * JUnit builds a new instance per test, so every test starts with location granted and the
     * mock app chosen.
     */
    private val host = Host().apply { grantLocation(); chooseMockApp(true) }
    private val app = RuntimeEnvironment.getApplication()
    private val locations = app.getSystemService(LocationManager::class.java)
    private val sessions = WalkSessionStore(app)

    // 11 m due north, and 111 m due north.
    private val short = """[{"lat":25.0,"lng":121.0},{"lat":25.0001,"lng":121.0}]"""
    /**
     * 0.001 degree of latitude is about 111 m, so at 5 m/s one leg of this route takes about 22 s.
     */
    private val long = """[{"lat":25.0,"lng":121.0},{"lat":25.001,"lng":121.0}]"""

    /**
     * The "河濱" label comes back in the notification-less checks of the session and the history
     * entry.
     */
    private fun start(points: String, speed: Double, laps: Int) = Intent(WalkService.ACTION_START)
        .setClassName(app, WalkService::class.java.name)
        .putExtra("points_json", points).putExtra("speed", speed).putExtra("repeat_count", laps).putExtra("label", "河濱")

    private fun send(action: String) = host.send(".WalkService", action)

    /**
     * Latest mocked GPS latitude; !! throws if no fix has been written yet.
     */
    private fun lat() = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER)!!.latitude

    private fun running() = host.service(WalkService::class.java) != null

    @After
    fun stopWalk() = send(WalkService.ACTION_STOP)

    @Test
    fun walksTheRouteAtItsSpeedForItsLapsThenEnds() {
        val fixes = mutableListOf<Location>()
        // A zero interval and distance record every written fix, in order, on the main looper.
        locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, { fixes.add(it) }, Looper.getMainLooper())
        host.launch(start(short, 5.0, 3))
        val notification = host.notifications().single()
        assertEquals("正在移動", notification.extras.getCharSequence("android.title").toString())
        assertEquals("停止", notification.actions.single().title.toString())
        // Three laps out and back along 11.1 m is 66.6 m, about 13.3 s at 5 m/s, so 17 s runs past
        // the end.
        host.settle(17.0)

        assertFalse(running())
        assertTrue(host.notifications().isEmpty())
        assertNull(sessions.loadSession())
        // Three laps of a closed route: north to the far point and back, three times, at 5 m/s.
        val lats = fixes.map { it.latitude }.zipWithNext().filter { (a, b) -> a != b }
        // A rising change followed by a falling one marks a turn at the far point; three laps give
        // three turns.
        assertEquals(3, lats.zipWithNext().count { (a, b) -> a.second > a.first && b.second < b.first })
        // The walk must come within about 2 m (0.00002 degree) of the far point, and it must
        // finish exactly on the start.
        assertTrue(fixes.maxOf { it.latitude } > 25.00008)
        assertEquals(25.0, fixes.last().latitude, 1e-9)
        assertEquals(5f, fixes.first { it.latitude > 25.0 }.speed)
    }

    @Test
    fun pauseResumeAndReverseAreSavedAtOnceAndTheNotificationStopsTheWalk() {
        host.launch(start(long, 5.0, 1))
        send(WalkService.ACTION_PAUSE)
        // Pause is persisted at once, and the position then holds still through a settled second.
        assertTrue(sessions.loadSession()!!.paused)
        val held = lat()
        host.settle(1.0)
        assertEquals(held, lat(), 0.0)

        send(WalkService.ACTION_RESUME)
        assertFalse(sessions.loadSession()!!.paused)
        // Resuming moves north right away, checked with no further settle; reversing then turns
        // the walk back south.
        assertTrue(lat() > held)
        send(WalkService.ACTION_TOGGLE_REVERSE)
        assertTrue(sessions.loadSession()!!.reversed)
        val turned = lat()
        host.settle(1.0)
        assertTrue(lat() < turned)

        // The notification's stop action ends the service, clears the notification and session,
        // and freezes the position.
        host.tapNotification("停止")
        assertFalse(running())
        assertTrue(host.notifications().isEmpty())
        assertNull(sessions.loadSession())
        val stopped = lat()
        host.settle(1.0)
        assertEquals(stopped, lat(), 0.0)
    }

    @Test
    fun aStickyRestartResumesTheSavedWalkAndWithoutOneStops() {
        host.launch(start(long, 5.0, 1))
        // Two seconds at 5 m/s gives about 10 m of progress before reversing and pausing.
        host.settle(2.0)
        send(WalkService.ACTION_TOGGLE_REVERSE)
        send(WalkService.ACTION_PAUSE)
        val distance = WalkControl.currentEngine().snapshot.distance
        // After the restart, the engine rebuilt from the saved session keeps pause, reverse and
        // distance, and the session holds the same distance.
        host.restart(".WalkService")
        val restored = WalkControl.currentEngine()
        assertTrue(restored.paused && restored.reverse)
        assertEquals(distance, restored.snapshot.distance, 1e-9)
        assertEquals(distance, sessions.loadSession()!!.distanceMeters!!, 1e-9)
        send(WalkService.ACTION_RESUME)
        // Resumed while reversed, the distance shrinks.
        assertTrue(WalkControl.currentEngine().snapshot.distance < distance)

        send(WalkService.ACTION_STOP)
        // Stopping deleted the session, so a second restart finds nothing to resume and the
        // service does not stay up.
        host.restart(".WalkService")
        assertFalse(running())
        assertFalse(WalkControl.hasCurrentEngine())
    }

    @Test
    fun mainActivityRestoresASavedWalkWhenItResumes() {
        host.launch(start(long, 5.0, 1))
        send(WalkService.ACTION_PAUSE)
        val distance = WalkControl.currentEngine().snapshot.distance
        // Killing the service while paused leaves the saved session but no engine in memory.
        host.kill(".WalkService")
        assertFalse(WalkControl.hasCurrentEngine())

        host.launch(host.launcherIntent())
        assertTrue(host.foreground() is MainActivity)
        assertTrue(running())
        // Resuming MainActivity restarts the service from the session at the same distance, with
        // startPending cleared afterwards.
        assertEquals(distance, WalkControl.currentEngine().snapshot.distance, 1e-9)
        assertFalse(WalkService.startPending.get())
    }

    @Test
    fun theWakeLockIsHeldAndRenewedHourlyWhileWalking() {
        host.launch(start(long, 0.1, 1))
        // The wake lock the start acquired, identified by its tag.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertEquals("Ixrebex::WalkWakeLock", shadowOf(lock).tag)
        // A lock taken once times out after 2 hours; the hourly renewal keeps it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(150))
        assertTrue(lock.isHeld)
        send(WalkService.ACTION_STOP)
        // Stopping releases the lock.
        assertFalse(lock.isHeld)
    }

    @Test
    fun aStartIsRecordedInTheHistoryAndTheRouteFiles() {
        val history = MovementLogStore(app)
        // Fills the history with ten entries, latitudes 24.00 to 24.09, before the start adds an
        // eleventh.
        for (i in 0 until 10) history.append(24.0 + i / 100.0, 121.0, "p$i", 10, null)
        assertEquals("free", LicenseManager(app).currentPlan())
        host.launch(start(short, 80.0, 3))

        // The free plan keeps 10 entries: the oldest goes.
        val entries = history.load()
        assertEquals(10, entries.values.size)
        // The first entry is now 24.01, so the 24.00 entry was dropped.
        assertEquals(24.01, entries.getObject(0).getDouble("lat"), 1e-9)
        val entry = entries.getObject(9)
        assertEquals("route", entry.getString("type"))
        assertEquals("河濱", entry.getString("label"))
        val summary = entry.getObject("route_summary")
        assertEquals(2, summary.getInt("point_count"))
        assertEquals(3, summary.getInt("repeat_count"))
        assertEquals("started", summary.getString("event"))
        // Out of range, the speed falls back to 5 m/s.
        assertEquals(5.0, summary.getDouble("speed"), 0.0)
        // The summary counts one pass along the route, the 11.1 m between its two points, not the
        // three laps.
        assertEquals(11.1, summary.getDouble("distance_m"), 0.1)
        // The saved route and the last-walk record both hold the name, the fallback speed, the
        // laps and both points.
        for (lastWalk in listOf(false, true)) {
            val route = RouteStore(app).loadRoute(lastWalk)
            assertEquals("河濱", route.getString("name"))
            assertEquals(5.0, route.getDouble("speed"), 0.0)
            assertEquals(3, route.getInt("repeat_count"))
            assertEquals(2, route.getArray("points").values.size)
        }
    }

    /**
     * Runs the call on its own thread and advances the main looper in 0.1 s steps until it
     * finishes, so a call that waits on main-thread work can complete. get() rethrows any failure
     * wrapped in ExecutionException.
     */
    private fun <T> onWorker(call: () -> T): T {
        val task = FutureTask(call)
        Thread(task).start()
        while (!task.isDone) host.settle(0.1)
        return task.get()
    }

    @Test
    fun thePageStartsASavedRouteThatRunsOnceCommitted() {
        val bridge = IxrebexBridge(app)
        IxrebexBridgeTest.inTaipei(host)
        val saved = JsonObject(onWorker { bridge.doApi("routes", """{"name":"河濱","points":$long,"speed":5}""") })
        val id = saved.getJsonObject("route").optString("id", "")
        val answer = JsonObject(onWorker { bridge.doApi("routes/$id/start", "{}") })
        assertTrue(answer.toString(), answer.optBoolean("success", false))
        val engine = WalkControl.currentEngine()
        assertFalse(engine.paused)
        // A committed start leaves the engine running and unpaused, with nothing left in the
        // prepared slot and the session saved under the route's label.
        assertNull(WalkService.preparedEngineRef.get())
        assertEquals("河濱", sessions.loadSession()!!.label)
        val before = lat()
        host.settle(1.0)
        assertTrue(lat() > before)
    }

    @Test
    fun aDeferredStartIsHeldPausedAndUnsavedUntilCommitted() {
        val request = StartRequest()
        // The intent's request_id matches this pending request, so the service hands its engine
        // through request.ready instead of running it.
        WalkService.pendingRequest.set(request)
        host.launch(start(long, 5.0, 1).putExtra("request_id", request.id))
        val engine = request.ready.get() as WalkEngine
        assertTrue(engine.paused)
        assertNull(sessions.loadSession())
        // Prepared but uncommitted, the engine is paused, unsaved and parked on the first point,
        // 25.0.
        assertEquals(25.0, lat(), 0.0)

        val service = host.service(WalkService::class.java)
        assertTrue(service.commitPreparedStart(engine))
        assertFalse(engine.paused)
        assertNotNull(sessions.loadSession())
        // A second commit of the same engine returns false, so a prepared start commits only once.
        assertFalse(service.commitPreparedStart(engine))
        // pendingRequest is static, so clearing it keeps it from reaching later tests.
        WalkService.pendingRequest.set(null)
    }

    @Test
    fun refusedAndStaleStartsLeaveNoWalk() {
        // The allowance is refused after the first write: the held walk is abandoned.
        val bridge = IxrebexBridge(app)
        val refused = onWorker { bridge.beginWalk(JsonArray(long), 5.0, false, "河濱", 1, "manual_batch") }
        assertFalse(refused.optBoolean("success", true))
        host.settle(1.0)
        assertFalse(running())
        assertNull(sessions.loadSession())
        // The refused walk leaves no service and no session, and the position stays on the first
        // point.
        assertEquals(25.0, lat(), 0.0)

        // A start whose request has expired, and a route that is not one, are dropped.
        host.launch(start(long, 5.0, 1).putExtra("request_id", "gone"))
        assertFalse(running())
        // A latitude of 91 is beyond the valid range of ±90, so the route is rejected and no walk
        // starts.
        host.launch(start("""[{"lat":91.0,"lng":121.0},{"lat":25.0,"lng":121.0}]""", 5.0, 1))
        assertFalse(running())
        assertNull(sessions.loadSession())
        assertNull(WalkControl.currentEngine())
    }
}
