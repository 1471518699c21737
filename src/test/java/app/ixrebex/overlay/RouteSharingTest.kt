/*
 * Runs the overlay's route-share dialog end to end. The service shows the share for ROUTE, the
 * upload is agreed to, and the web-link option is tapped. The test then polls the latest dialog's
 * joined text until a result appears. The server address comes from the ixrebex.share.url system
 * property. The second test points it at an unreachable local port to force a failure, restores
 * it, and retries in the same dialog. The first test opens the returned link through
 * OverlayCoordinatePasteActivity and expects the route summary back.
 */
package app.ixrebex.overlay

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.OverlayService
import app.ixrebex.start.Host
import json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RouteSharingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun routeSharedOnTheWebOpensAgainFromItsLink() {
        val host = shareDialog()
        host.tap("網頁連結")
        await(host) { latest().contains("已建立連結") }
        // The message: the link, the delete notice, and the management link (the link with its delete token).
        val message = (host.findView("#manage=") as TextView).text.toString().lines()
        assertTrue(message[0], message[0].matches(Regex(Regex.escape(System.getProperty("ixrebex.share.url")) + "/r/[A-Za-z0-9]+")))
        assertEquals("要刪除這個分享，請開啟：", message[2])
        // The management link is the public link plus 32 lowercase hex digits after #manage=.
        assertTrue(message[3], message[3].matches(Regex(Regex.escape(message[0]) + "#manage=[0-9a-f]{32}")))

        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse(message[0]), app, OverlayCoordinatePasteActivity::class.java))
        // The reopened summary shows 3 points, the first and last to six decimals, 5 km/h and 2
        // repeats.
        assertTrue(latest(), latest().startsWith("路線（3 個點） | 河濱步道 25.033000, 121.565400 → 25.035000, 121.565400 | 速度 | 5 公里/小時 | 重複次數 | 2"))
    }

    @Test
    fun failedShareCanBeTriedAgain() {
        val host = shareDialog()
        val base = System.getProperty("ixrebex.share.url")
        // Nothing should listen on port 1 of the loopback address, so the upload fails. The
        // finally block restores the property even when await fails.
        System.setProperty("ixrebex.share.url", "http://127.0.0.1:1")
        try {
            host.tap("網頁連結")
            await(host) { latest().contains("無法建立分享連結") }
        } finally {
            System.setProperty("ixrebex.share.url", base)
        }
        host.tap("網頁連結")
        await(host) { latest().contains("已建立連結") }
    }

    /** The overlay's share dialog for a saved route, with the upload agreed to. */
    private fun shareDialog(): Host {
        val host = Host()
        host.allowOverlay()
        host.send(".OverlayService", OverlayService.ACTION_START)
        host.service(OverlayService::class.java).showRouteShare(JsonObject(ROUTE))
        assertTrue(latest(), latest().startsWith("分享路線 | 分享這條路線 | 路線：河濱步道 速度 5.0 公里/小時，重複 2 次"))
        host.tap("我同意上傳")
        return host
    }

    /**
     * Gives an empty string when no dialog has been shown, so callers' checks fail rather than
     * throw.
     */
    private fun latest(): String = ShadowDialog.getLatestDialog()?.let { Host.joined(it.window!!.decorView) }.orEmpty()

    /** Lets the app run until done holds (at most a minute: the machine may be slow). */
    private fun await(host: Host, done: () -> Boolean) {
        // 120 rounds of 0.5 s settle give the one-minute limit.
        for (i in 0 until 120) {
            if (done()) return
            host.settle(0.5)
        }
        assertTrue("still waiting; last dialog: " + latest(), done())
    }

    companion object {
        /**
         * Speed 1.3888… m/s times 3.6 is 5 km/h, the value both expected texts show.
         */
        const val ROUTE = """{"name":"河濱步道","speed":1.3888888888888888,"repeat_count":2,"loop":false,
            "points":[{"lat":25.033,"lng":121.5654},{"lat":25.034,"lng":121.5664},{"lat":25.035,"lng":121.5654}]}"""
    }
}
