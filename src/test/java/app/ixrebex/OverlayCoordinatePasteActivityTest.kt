package app.ixrebex

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.widget.EditText
import app.ixrebex.overlay.ImportResultHandler
import app.ixrebex.overlay.JumpResultHandler
import app.ixrebex.overlay.LatLng
import app.ixrebex.overlay.RouteShareCodec
import app.ixrebex.overlay.RouteStore
import app.ixrebex.start.Host
import app.ixrebex.stubs.TestProviderLocationManager
import json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestProviderLocationManager::class])
class OverlayCoordinatePasteActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pastedPointsAreWalkedAsARoute() {
        val host = device()
        host.setClipboard("25.0330, 121.5654\n25.0340, 121.5664\n25.0350, 121.5654")
        host.launch(paste())
        assertTrue(latest(), latest().startsWith("路線（3 個點） | 25.033000, 121.565400 → 25.035000, 121.565400"))
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        assertEquals(
            """showCoordinatePreview([{"lat":25.033,"lng":121.5654},{"lat":25.034,"lng":121.5664},{"lat":25.035,"lng":121.5654}],"en-US",{})""",
            previewScript(activity),
        )
        host.tap("開始散步")
        await(host) { activity.isFinishing }
        assertEquals("已開始散步：3 個點，5 公里/小時", ShadowToast.getTextOfLatestToast())
        assertTrue(host.service(WalkService::class.java) != null)
        await(host) { location() != null }
        assertEquals(25.0330, location()!!.latitude, 1e-3)
    }

    @Test
    fun onePointIsJumpedToWithALabel() {
        val host = device()
        host.setClipboard("台北101：25.0330, 121.5654")
        host.launch(paste())
        assertEquals("座標 | 25.033000, 121.565400 | 命名後傳送 | 直接傳送", latest())
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        host.tap("命名後傳送")
        val label = host.findView("貼上的座標") as EditText
        label.setText("  ")
        host.tap("OK")
        assertEquals("請輸入名稱", label.error.toString())
        label.setText("台北101")
        host.tap("OK")
        // jump_to needs a trial or a subscription: the relay refuses, and the activity shows it.
        await(host) { latest().startsWith("TRL-2001") }
        assertNull(location())

        // Behind the gate: the bridge writes the point and answers; the answer closes the activity.
        assertTrue(IxrebexBridge(app).moveTo(25.0330, 121.5654))
        JumpResultHandler(LatLng(25.0330, 121.5654), activity, 0)(JsonObject("""{"success":true,"teleported":true,"name":"台北101"}"""))
        assertEquals("已傳送到 25.03300, 121.56540", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(121.5654, location()!!.longitude, 1e-6)
    }

    @Test
    fun pastedRouteCodeIsSaved() {
        val host = device()
        host.setClipboard("朋友傳來的路線：\n$ROUTE_CODE")
        host.launch(paste())
        assertTrue(latest(), latest().startsWith("路線（3 個點） | 河濱步道 25.033000, 121.565400 → 25.035000, 121.565400 | 速度 | 5 公里/小時 | 重複次數 | 2"))
        host.tap("儲存路線")
        assertTrue(latest(), latest().startsWith("路線名稱 | 河濱步道"))
        host.tap("OK")
        await(host) { host.foreground().isFinishing }
        assertEquals("路線已儲存", ShadowToast.getTextOfLatestToast())
        val saved = RouteStore(app).loadLibrary().getObject(0)
        assertEquals("河濱步道", saved.getString("name"))
        assertEquals(3, saved.getArray("points").values.size)
        assertEquals(2, saved.getInt("repeat_count"))
        assertEquals(5 / 3.6, saved.getDouble("speed"), 1e-9)
    }

    @Test
    fun textThatIsNoRouteShowsWhy() {
        val host = device()
        host.setClipboard("明天下午三點在車站見")
        host.launch(paste())
        assertEquals("剪貼簿裡沒有座標 | OK", latest())
        host.tap("OK")
        assertTrue(host.foreground().isFinishing)

        // A route code whose points were changed fails its check line.
        host.setClipboard(ROUTE_CODE.replace("25.034000", "25.134000"))
        host.launch(paste())
        assertEquals("路線無效 | OK", latest())

        host.setClipboard("1".repeat(1_000_000))
        host.launch(paste())
        assertEquals("剪貼簿內容太大 | OK", latest())
    }

    @Test
    fun routeLinkOpensTheSharedRoute() {
        val host = device()
        host.launch(link("$share/r/Daan2024"))
        assertTrue(latest(), latest().startsWith("路線（5 個點） | 大安森林公園一圈 25.032900, 121.533600 → 25.032900, 121.533600"))
    }

    @Test
    fun badRouteLinksShowTheirErrors() {
        val host = device()
        for (other in listOf("https://example.com/r/Daan2024", "$share/routes/Daan2024", "$share/r/Daan 2024")) {
            host.launch(link(other))
            assertEquals(other, "路線連結無效 | OK", latest())
        }
        host.launch(link("$share/r/Nobody1234"))
        await(host) { latest() == "無法載入分享的路線 | OK" }
    }

    @Test
    fun shapeWalkIsGeneratedAroundThePoint() {
        val host = device()
        host.launch(paste().putExtra("local_walk_lat", 25.0330).putExtra("local_walk_lng", 121.5654))
        assertTrue(latest(), latest().startsWith("產生散步路線 | 25.033000, 121.565400 | 距離 | 1 km | 重複次數 | 3 | 速度 | 18.0 km/h | 形狀 | 斜線"))
        host.tap("產生")
        host.tap("複製")
        val code = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        val route = RouteShareCodec.parseSharedRoute(code)
        assertEquals("斜線 1 km", route.getString("name"))
        assertEquals(3, route.getInt("repeat_count"))
        val points = route.getArray("points").values.map { it as JsonObject }
        // Around the point, within the chosen kilometre (0.009° of latitude, 0.0099° of longitude here).
        assertTrue(points.all { abs(it.getDouble("lat") - 25.0330) < 0.009 && abs(it.getDouble("lng") - 121.5654) < 0.0099 })
        host.tap("使用這條路線")
        assertTrue(latest(), latest().startsWith("路線（${points.size} 個點） | 斜線 1 km"))
    }

    @Test
    fun specialWalkIsPreviewedAndStarted() {
        val host = device()
        host.launch(paste().putExtra("special_walk_area", "taipei_daan_park").putExtra("special_walk_name", "大安森林公園"))
        await(host) { latest().startsWith("大安森林公園 | 速度 | 5 公里/小時 | 重複次數 | 1 | 全長 ") }
        val activity = host.foreground() as OverlayCoordinatePasteActivity
        // The map preview is handed the area's boundary with the route.
        assertTrue(previewScript(activity).contains(""","en-US",{"boundary":{"outer":[[25.0"""))
        val first = activity.previewResult!!
        host.tap("換一條")
        await(host) { activity.previewResult !== first }
        host.tap("開始散步")
        // specialwalk/start needs a trial or a subscription: the relay refuses, and the activity shows it.
        await(host) { latest().startsWith("TRL-2001") }

        // Behind the gate: the bridge walks the previewed route; its answer closes the activity.
        val preset = activity.presets[activity.selectedIndex]
        val points = activity.previewResult!!.getArray("points")
        var answer: JsonObject? = null
        val walk = Thread { answer = IxrebexBridge(app).beginWalk(points, preset.metersPerSecond, false, "大安森林公園", 1, null) }
        walk.start()
        while (walk.isAlive) host.settle(0.2)
        ImportResultHandler(activity, points.values, preset)(G1.c_2(answer.toString()))
        assertEquals("已開始散步：${points.values.size} 個點，5 公里/小時", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertTrue(host.service(WalkService::class.java) != null)
    }

    private val share get() = System.getProperty("ixrebex.share.url")

    private fun device() = Host().apply {
        grantLocation()
        chooseMockApp(true)
    }

    private fun paste(): Intent = Intent(app, OverlayCoordinatePasteActivity::class.java)

    private fun link(uri: String): Intent = paste().setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri))

    /** The texts of the dialog shown last. */
    private fun latest(): String = Host.joined(ShadowDialog.getLatestDialog().window!!.decorView)

    /** What the map preview's page is handed once it has loaded. */
    private fun previewScript(activity: OverlayCoordinatePasteActivity): String {
        val map = activity.previewView!!.webView
        shadowOf(map).webViewClient.onPageFinished(map, shadowOf(map).lastLoadedUrl)
        return shadowOf(map).lastEvaluatedJavascript
    }

    private fun location() = (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(LocationManager.GPS_PROVIDER)

    /** Lets the app run until done holds (at most a minute: the machine may be slow). */
    private fun await(host: Host, done: () -> Boolean) {
        for (i in 0 until 120) {
            if (done()) return
            host.settle(0.5)
        }
        assertTrue("still waiting; last dialog: " + latest(), done())
    }

    companion object {
        const val ROUTE_CODE = """[IxreBex Route v1]
{"name":"河濱步道","speed_kmh":5,"repeat_count":2,"loop":false,"count":3}
25.033000, 121.565400
25.034000, 121.566400
25.035000, 121.565400
check:1f3f9206
[/IxreBex Route]"""
    }
}
