/*
 * Tests OverlayCoordinatePasteActivity, which takes coordinates, route codes, route links or walk
 * extras from its launch intent or the clipboard and responds with dialogs, a map preview WebView
 * and bridge calls. Each test builds a Host through device(), fills the clipboard or the intent,
 * launches paste() or link(), and reads the texts of the latest dialog through latest(). Gated
 * actions are followed only as far as the refusal text; after that, walkBehindTheGate or a direct
 * result handler call replays a successful answer so the finishing activity, the toast and the
 * mock location can be checked. await polls with host.settle because relay calls and route loading
 * finish on later loops.
 */
package app.ixrebex

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.Spinner
import app.ixrebex.overlay.ImportResultHandler
import app.ixrebex.overlay.JumpResultHandler
import app.ixrebex.overlay.LatLng
import app.ixrebex.overlay.RouteShareCodec
import app.ixrebex.overlay.RouteStore
import app.ixrebex.start.Host
import json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class OverlayCoordinatePasteActivityTest {
    /**
     * The Robolectric application, used for system services, RouteStore and the bridge.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pastedPointsAreWalkedAsARoute() {
        val host = device()
        // Three newline-separated points; the dialog names the first and the last, and the count
        // is 3.
        host.setClipboard("25.0330, 121.5654\n25.0340, 121.5664\n25.0350, 121.5654")
        host.launch(paste())
        assertTrue(latest(), latest().startsWith("路線（3 個點） | 25.033000, 121.565400 → 25.035000, 121.565400"))
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        // The preview page gets the points as lat/lng objects, the locale and an empty options
        // object.
        assertEquals(
            """showCoordinatePreview([{"lat":25.033,"lng":121.5654},{"lat":25.034,"lng":121.5664},{"lat":25.035,"lng":121.5654}],"en-US",{})""",
            previewScript(activity),
        )
        host.tap("開始散步")
        // walk/start (a manual batch import) needs a trial or a subscription: the relay refuses, and the activity shows it.
        await(host) { latest().startsWith("TRL-2001") }
        // The points passed in are the same three that were pasted, so the walk is built from what
        // was shown.
        walkBehindTheGate(host, activity, listOf(LatLng(25.0330, 121.5654), LatLng(25.0340, 121.5664), LatLng(25.0350, 121.5654)))
        // The toast reports 3 points at 5 km/h, the speed of the preset selected by default.
        assertEquals("已開始散步：3 個點，5 公里/小時", ShadowToast.getTextOfLatestToast())
        // The mock location's latitude is within 0.001° of the first point, 25.0330.
        assertEquals(25.0330, location()!!.latitude, 1e-3)
    }

    @Test
    fun onePointIsJumpedToWithALabel() {
        val host = device()
        // A label before a full-width colon is separated from the coordinates.
        host.setClipboard("台北101：25.0330, 121.5654")
        host.launch(paste())
        // A single point offers two choices: send with a name, or send directly.
        assertEquals("座標 | 25.033000, 121.565400 | 命名後傳送 | 直接傳送", latest())
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        host.tap("命名後傳送")
        val label = host.findView("貼上的座標") as EditText
        // A name made only of spaces counts as empty, so the field shows an error and the dialog
        // stays.
        label.setText("  ")
        host.tap("OK")
        assertEquals("請輸入名稱", label.error.toString())
        label.setText("台北101")
        host.tap("OK")
        // jump_to needs a trial or a subscription: the relay refuses, and the activity shows it.
        await(host) { latest().startsWith("TRL-2001") }
        // The refusal leaves no mock location written.
        assertNull(location())

        // Behind the gate: the bridge writes the point and answers; the answer closes the activity.
        assertTrue(IxrebexBridge(app).moveTo(25.0330, 121.5654))
        // The handler is invoked by hand with a successful teleport answer, as the relay would
        // return it.
        JumpResultHandler(LatLng(25.0330, 121.5654), activity, 0)(JsonObject("""{"success":true,"teleported":true,"name":"台北101"}"""))
        // The toast rounds to five decimals, while the dialog shows six.
        assertEquals("已傳送到 25.03300, 121.56540", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(121.5654, location()!!.longitude, 1e-6)
    }

    @Test
    fun previewPageIsServedOnlyItsOwnFiles() {
        val host = device()
        host.setClipboard("25.0330, 121.5654")
        host.launch(paste())
        val map = (host.foreground() as OverlayCoordinatePasteActivity).previewView!!.webView
        val client = shadowOf(map).webViewClient
        // Builds a minimal GET request for the URL; a URL counts as served when the intercepted
        // response's stream has bytes available, so a blocked URL is one that comes back empty.
        fun served(url: String) = client.shouldInterceptRequest(map, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }).data.available() > 0
        // The preview page and its vendored map script are both served.
        assertTrue(served("https://appassets.androidplatform.net/assets/coordinate-preview.html"))
        assertTrue(served("https://appassets.androidplatform.net/assets/static/vendor/leaflet/leaflet.min.js"))
        // Not the app's page with its bridge, nor anything from outside.
        assertFalse(served("https://appassets.androidplatform.net/assets/index.html"))
        assertFalse(served("https://tile.openstreetmap.org/1/1/1.png"))
    }

    @Test
    fun pastedRouteCodeIsSaved() {
        val host = device()
        // Text before the code is ignored, so a code pasted inside a message is still found.
        host.setClipboard("朋友傳來的路線：\n$ROUTE_CODE")
        host.launch(paste())
        // The header's name, speed and repeat_count appear in the dialog.
        assertTrue(latest(), latest().startsWith("路線（3 個點） | 河濱步道 25.033000, 121.565400 → 25.035000, 121.565400 | 速度 | 5 公里/小時 | 重複次數 | 2"))
        host.tap("儲存路線")
        // The name dialog opens already filled with the route's own name.
        assertTrue(latest(), latest().startsWith("路線名稱 | 河濱步道"))
        host.tap("OK")
        // Saving finishes the activity, and the wait lasts until it has.
        await(host) { host.foreground().isFinishing }
        assertEquals("路線已儲存", ShadowToast.getTextOfLatestToast())
        // The fresh application starts with an empty library, so the saved route is at index 0.
        val saved = RouteStore(app).loadLibrary().getObject(0)
        assertEquals("河濱步道", saved.getString("name"))
        assertEquals(3, saved.getArray("points").values.size)
        assertEquals(2, saved.getInt("repeat_count"))
        // Speed is stored in m/s: 5 km/h / 3.6 ≈ 1.389 m/s.
        assertEquals(5 / 3.6, saved.getDouble("speed"), 1e-9)
    }

    @Test
    fun textThatIsNoRouteShowsWhy() {
        val host = device()
        // Text with no coordinates gets an explanation, and OK closes the activity.
        host.setClipboard("明天下午三點在車站見")
        host.launch(paste())
        assertEquals("剪貼簿裡沒有座標 | OK", latest())
        host.tap("OK")
        assertTrue(host.foreground().isFinishing)

        // A route code whose points were changed fails its check line.
        host.setClipboard(ROUTE_CODE.replace("25.034000", "25.134000"))
        host.launch(paste())
        assertEquals("路線無效 | OK", latest())

        // A million characters is rejected as too large before any parsing.
        host.setClipboard("1".repeat(1_000_000))
        host.launch(paste())
        assertEquals("剪貼簿內容太大 | OK", latest())
    }

    @Test
    fun routeLinkOpensTheSharedRoute() {
        val host = device()
        // The share site's base URL comes from a system property; the route id follows /r/.
        host.launch(link("$share/r/Daan2024"))
        assertTrue(latest(), latest().startsWith("路線（5 個點） | 大安森林公園一圈 25.032900, 121.533600 → 25.032900, 121.533600"))
    }

    @Test
    fun badRouteLinksShowTheirErrors() {
        val host = device()
        // Three rejected forms: a different host, a different path, and an id containing a space.
        for (other in listOf("https://example.com/r/Daan2024", "$share/routes/Daan2024", "$share/r/Daan 2024")) {
            host.launch(link(other))
            assertEquals(other, "路線連結無效 | OK", latest())
        }
        // A well-formed link whose route cannot be loaded fails later, so it is awaited.
        host.launch(link("$share/r/Nobody1234"))
        await(host) { latest() == "無法載入分享的路線 | OK" }
    }

    @Test
    fun shapeWalkIsGeneratedAroundThePoint() {
        val host = device()
        // Latitude and longitude extras open the shape-walk generator around that point.
        host.launch(paste().putExtra("local_walk_lat", 25.0330).putExtra("local_walk_lng", 121.5654))
        // Defaults shown: 1 km, 3 repeats, 18.0 km/h and the first shape.
        assertTrue(latest(), latest().startsWith("產生散步路線 | 25.033000, 121.565400 | 距離 | 1 km | 重複次數 | 3 | 速度 | 18.0 km/h | 形狀 | 斜線"))
        host.tap("產生")
        host.tap("複製")
        // The copied share code is parsed back to check the generated route.
        val code = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        val route = RouteShareCodec.parseSharedRoute(code)
        assertEquals("斜線 1 km", route.getString("name"))
        assertEquals(3, route.getInt("repeat_count"))
        val points = route.getArray("points").values.map { it as JsonObject }
        // Around the point, within the chosen kilometre (0.009° of latitude, 0.0099° of longitude here).
        assertTrue(points.all { abs(it.getDouble("lat") - 25.0330) < 0.009 && abs(it.getDouble("lng") - 121.5654) < 0.0099 })
        host.tap("使用這條路線")
        // Using the route reopens the route dialog with the generated points and name.
        assertTrue(latest(), latest().startsWith("路線（${points.size} 個點） | 斜線 1 km"))
    }

    @Test
    fun shapeWalkFollowsTheSlidersDistance() {
        val host = device()
        host.launch(paste().putExtra("local_walk_lat", 25.0330).putExtra("local_walk_lng", 121.5654))
        // A reference to the generator dialog, kept before the distance dialog opens on top of it.
        val shapeDialog = ShadowDialog.getLatestDialog()
        host.tap("1 km")
        assertEquals("距離 | 1 km | Cancel | OK", latest())
        host.slide("0.5 km")
        host.tap("OK")
        // The generator dialog now shows 0.5 km.
        assertTrue(Host.joined(shapeDialog.window!!.decorView).startsWith("產生散步路線 | 25.033000, 121.565400 | 距離 | 0.5 km | "))
        host.choose("圓形")
        host.tap("產生")
        host.tap("複製")
        val code = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        val route = RouteShareCodec.parseSharedRoute(code)
        assertEquals("圓形 0.5 km", route.getString("name"))
        val meters = FloatArray(1)
        // distanceBetween writes the distance in metres into meters[0]; the largest over all
        // points is taken.
        val farthest = route.getArray("points").values.maxOf {
            Location.distanceBetween(25.0330, 121.5654, (it as JsonObject).getDouble("lat"), it.getDouble("lng"), meters)
            meters[0].toDouble()
        }
        // A 0.5 km circle has its farthest point 500 m away, within 5 m.
        assertEquals(500.0, farthest, 5.0)
    }

    @Test
    fun specialWalkIsPreviewedAndStarted() {
        val host = device()
        // An area id and name open the special walk for that area.
        host.launch(paste().putExtra("special_walk_area", "taipei_daan_park").putExtra("special_walk_name", "大安森林公園"))
        // The area's route loads later, so the dialog is awaited.
        await(host) { latest().startsWith("大安森林公園 | 速度 | 5 公里/小時 | 重複次數 | 1 | 全長 ") }
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        // The map preview is handed the area's boundary with the route.
        assertTrue(previewScript(activity).contains(""","en-US",{"boundary":{"outer":[[25.0"""))
        (host.findView("速度") as Spinner).setSelection(3)
        (host.findView("重複次數") as Spinner).setSelection(1)
        // The current dialog is kept so the wait can detect the new dialog that the reroll opens.
        val first = ShadowDialog.getLatestDialog()
        host.tap("換一條")
        await(host) { ShadowDialog.getLatestDialog() !== first }
        // Another route, with the speed and laps chosen; the estimate is for 3 laps at 10 km/h.
        val meters = 3 * activity.previewResult!!.getDouble("distance_m")
        // Locale.US fixes the decimal point so the text matches regardless of the default locale.
        val estimate = String.format(Locale.US, "全長 %.1f 公里，約 %d 分鐘", meters / 1000, (meters / 1000 / 10 * 60).roundToInt())
        assertTrue(latest(), latest().startsWith("大安森林公園 | 速度 | 10 公里/小時 | 重複次數 | 3 | $estimate"))
        host.tap("開始散步")
        // specialwalk/start needs a trial or a subscription: the relay refuses, and the activity shows it.
        await(host) { latest().startsWith("TRL-2001") }

        // The walked points come from the previewed route, so they match the route shown.
        val points = activity.previewResult!!.getArray("points").values.map { LatLng((it as JsonObject).getDouble("lat"), it.getDouble("lng")) }
        walkBehindTheGate(host, activity, points)
        assertEquals("已開始散步：${points.size} 個點，10 公里/小時", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Behind the gate: the bridge walks the route the activity builds from the points and its
     * chosen speed and laps; the answer closes the activity.
     */
    private fun walkBehindTheGate(host: Host, activity: OverlayCoordinatePasteActivity, points: List<LatLng>) {
        // The preset at the selected index carries the speed and laps chosen in the dialog.
        val preset = activity.presets[activity.selectedIndex]
        val route = activity.buildRoutePayload(points, preset)
        // The payload's points, speed, loop flag, name and repeat count are passed to beginWalk;
        // loop defaults to false when absent.
        val answer = host.offMain { IxrebexBridge(app).beginWalk(route.getArray("points"), route.getDouble("speed"), route.optBoolean("loop", false), route.getString("name"), route.getInt("repeat_count"), null) }
        // The bridge's answer is converted and handed to ImportResultHandler with the same points
        // and preset.
        ImportResultHandler(activity, points, preset)(G1.c_2(answer.toString()))
        assertTrue(activity.isFinishing)
        // A running WalkService and, once awaited, a mock location show that the walk started.
        assertTrue(host.service(WalkService::class.java) != null)
        await(host) { location() != null }
    }

    /**
     * Read on each access, so the current value of the property is used.
     */
    private val share get() = System.getProperty("ixrebex.share.url")

    private fun device() = Host().apply {
        grantLocation()
        chooseMockApp(true)
    }

    private fun paste(): Intent = Intent(app, OverlayCoordinatePasteActivity::class.java)

    /**
     * A VIEW intent carrying the URI, aimed at the same activity as paste().
     */
    private fun link(uri: String): Intent = paste().setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))

    /** The texts of the dialog shown last. */
    private fun latest(): String = ShadowDialog.getLatestDialog()?.let { Host.joined(it.window!!.decorView) }.orEmpty()

    /** What the map preview's page is handed once it has loaded. */
    private fun previewScript(activity: OverlayCoordinatePasteActivity): String {
        val map = activity.previewView!!.webView
        // The shadow WebView does not run the page, so onPageFinished is called by hand with the
        // last loaded URL; this makes the activity send its script.
        shadowOf(map).webViewClient.onPageFinished(map, shadowOf(map).lastLoadedUrl)
        return shadowOf(map).lastEvaluatedJavascript
    }

    /**
     * The GPS provider's last mock location, or null before one is written.
     */
    private fun location() = (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)

    /** Lets the app run until done holds (at most a minute: the machine may be slow). */
    private fun await(host: Host, done: () -> Boolean) {
        // 120 polls of 0.5 s each is 60 s of settled time; it returns as soon as done holds.
        for (i in 0 until 120) {
            if (done()) return
            host.settle(0.5)
        }
        // The final check reports the last dialog, which shows what the activity was waiting on.
        assertTrue("still waiting; last dialog: " + latest(), done())
    }

    companion object {
        /**
         * A header line with the route's JSON, one line per point (three, matching count), and a
         * check line over them; the route-code tests compare against this.
         */
        const val ROUTE_CODE = """[IxreBex Route v1]
{"name":"河濱步道","speed_kmh":5,"repeat_count":2,"loop":false,"count":3}
25.033000, 121.565400
25.034000, 121.566400
25.035000, 121.565400
check:1f3f9206
[/IxreBex Route]"""
    }
}
