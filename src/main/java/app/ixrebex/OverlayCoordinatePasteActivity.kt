package app.ixrebex

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.ixrebex.carousel.TaskRunnable
import app.ixrebex.overlay.CoordinateParser
import app.ixrebex.overlay.CoordinatePreviewView
import app.ixrebex.overlay.CoordinateRouteSpeedPreset
import app.ixrebex.overlay.CrossDateConfirmJob
import app.ixrebex.overlay.LatLng
import app.ixrebex.overlay.LoadRouteCoroutine
import app.ixrebex.overlay.LoadSharedRouteCoroutine
import app.ixrebex.overlay.PasteDialogCancelListener
import app.ixrebex.overlay.PasteDismissListener
import app.ixrebex.overlay.RouteShareCodec
import app.ixrebex.overlay.ShowRouteDialogCoroutine
import app.ixrebex.overlay.TimeZoneUtils
import app.ixrebex.overlay.UiTheme
import json.JsonObject
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Paste, import and preview of coordinates and routes, shown as dialogs over the overlay. What it
 * opens comes from the intent (carousel/TaskRunnable kind 13): a route link, a point for the shape
 * walk, a special-walk area, or else the clipboard's text.
 */
class OverlayCoordinatePasteActivity : ComponentActivity() {
    @JvmField var activeDialog: Dialog? = null
    @JvmField var previewView: CoordinatePreviewView? = null
    @JvmField val previewStarted = AtomicBoolean()
    var dialog: AlertDialog? = null
    var progressDialog: Dialog? = null
    val requestInFlight = AtomicBoolean()
    val loading = AtomicBoolean()
    val pending = AtomicBoolean()
    var latestRequestId = 0
    /** The parsed shared route, or a special walk's preview; null for plain coordinates. */
    var route: JsonObject? = null
    /** The route the open dialog offers (LoadRouteCoroutine), and when it was opened. */
    lateinit var sharedRoute: JsonObject
    var timestamp = 0L
    var previewResult: JsonObject? = null
    val presets = listOf(3, 5, 8, 10, 15, 20, 30, 60, 100).map { CoordinateRouteSpeedPreset(it, it / 3.6) }
    /** The speed preset and the laps the route dialog selects; the dialog's buttons store the user's picks back. */
    var selectedIndex = 1
    var loopCount = 1
    var selectedPosition: Int
        get() = selectedIndex
        set(value) { selectedIndex = value }
    var selectedValue: Int
        get() = loopCount
        set(value) { loopCount = value }

    /** The route or point dialog; replaced when a new preview arrives. */
    private var mainDialog: AlertDialog? = null
    private val entryStarted = AtomicBoolean()

    /** Android 10 and later hand out the clipboard only to the focused app, so the intake waits for focus. */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && entryStarted.compareAndSet(false, true)) TaskRunnable(this, 13).run()
    }

    override fun onDestroy() {
        listOf(mainDialog, activeDialog, dialog, progressDialog).forEach { it?.dismiss() }
        super.onDestroy()
    }

    /** Shows the message (null: no coordinates found); closing it ends the activity unless a route dialog is still open. */
    fun showError(title: String?, message: String?) {
        if (isFinishing || isDestroyed) return
        val builder = UiTheme.createThemedDialogBuilder(this)
        if (title != null) builder.setTitle(title)
        builder.setMessage(message ?: getString(R.string.paste_no_coordinates))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { if (mainDialog?.isShowing != true) finish() }
            .show()
    }

    /** Fetches the shared route of a link's code and shows it. */
    fun openRoute(code: String) {
        pending.set(true)
        val requestId = ++latestRequestId
        lifecycleScope.launch { LoadSharedRouteCoroutine(requestId, this@OverlayCoordinatePasteActivity, code).invokeSuspend() }
    }

    /**
     * Reads a shared route code, or else any coordinates in the text, and shows them; routeName,
     * when given, replaces the route's name.
     */
    fun handlePastedText(text: String, routeName: String?) {
        val shared = try {
            RouteShareCodec.parseSharedRoute(text)
        } catch (error: IllegalArgumentException) {
            Log.w(TAG, "Invalid shared route", error)
            showError(null, getString(R.string.route_rejected))
            return
        }
        val points: List<LatLng>
        if (shared != null) {
            val array = shared.g("points")
            @Suppress("UNCHECKED_CAST")
            points = CoordinateParser.dedupeConsecutive((0 until array.a.size).map { LatLng(array.c(it).e("lat"), array.c(it).e("lng")) }) as List<LatLng>
            selectedIndex = presets.indices.minBy { abs(presets[it].metersPerSecond - shared.e("speed")) }
            loopCount = shared.f("repeat_count")
        } else {
            points = CoordinateParser.parseCoordinates(text).points
        }
        if (points.isEmpty()) {
            showError(null, null)
            return
        }
        route = shared ?: routeName?.let { JsonObject() }
        routeName?.let { route?.put(it, "name") }
        showRouteDialog(points)
    }

    /** Shows a shared route's text as pasted text. */
    fun showRoute(text: String, routeName: String?) = handlePastedText(text, routeName)

    /** Shows a generated route's code, to copy or to use at once. */
    fun showPasteCode(code: String, routeName: String?) {
        val padding = (12 * resources.displayMetrics.density).toInt()
        val codeView = TextView(this).apply {
            text = code
            setTextIsSelectable(true)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        val codeDialog = UiTheme.createThemedDialogBuilder(this)
            .setTitle(R.string.paste_code_title)
            .setView(ScrollView(this).apply { addView(codeView) })
            .setPositiveButton(R.string.paste_code_use) { _, _ -> handlePastedText(code, routeName) }
            .setNeutralButton(R.string.share_route_copy, null)
            .setOnCancelListener(PasteDialogCancelListener(this, 1))
            .create()
        activeDialog = codeDialog
        codeDialog.show()
        // Set after show() so copying leaves the dialog open.
        codeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("IxreBex route", code))
            Toast.makeText(this, R.string.route_action_done, Toast.LENGTH_SHORT).show()
        }
    }

    /** Shows a special walk's previewed route (previewResult). */
    fun showPreview(points: List<LatLng>) {
        route = previewResult
        showRouteDialog(points)
    }

    private fun showRouteDialog(points: List<LatLng>) {
        if (loading.compareAndSet(false, true)) {
            lifecycleScope.launch { ShowRouteDialogCoroutine(this@OverlayCoordinatePasteActivity, points).invokeSuspend() }
        }
    }

    /** The dialog's body: the message and a map preview of the points (with a special walk's boundary). */
    fun createContent(message: String, points: List<LatLng>): LinearLayout {
        val density = resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        if (message.isNotBlank()) layout.addView(TextView(this).apply { text = message; setTextIsSelectable(true) })
        val options = G1.c_2()
        if (intent.hasExtra("special_walk_area")) previewResult?.optJsonObject("boundary")?.let { options.put(it, "boundary") }
        val preview = CoordinatePreviewView(this, points, options)
        previewView = preview
        layout.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (220 * density).toInt()))
        return layout
    }

    /**
     * Replaces the route or point dialog. Its buttons keep it open (their listeners are set after
     * show()); the third button appears only when onThird is given; cancelling ends the activity.
     */
    fun showDialog(title: String, content: View, positiveRes: Int, otherRes: Int, onPositive: () -> Any?, onOther: () -> Any?, onThird: (() -> Any?)?) {
        mainDialog?.dismiss()
        val builder = UiTheme.createThemedDialogBuilder(this)
            .setTitle(title)
            .setView(ScrollView(this).apply { addView(content) })
            .setPositiveButton(positiveRes, null)
            .setNegativeButton(otherRes, null)
            .setOnCancelListener(PasteDialogCancelListener(this, 0))
            .setOnDismissListener(PasteDismissListener(previewView, this))
        if (onThird != null) builder.setNeutralButton(R.string.special_walk_reroll, null)
        val routeDialog = builder.create()
        mainDialog = routeDialog
        routeDialog.show()
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onPositive() }
        routeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { onOther() }
        if (onThird != null) routeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener { onThird() }
    }

    /** The route to walk or save: the dialog's route with these points, the preset's speed and the chosen laps. */
    fun buildRoutePayload(entries: List<Any?>, preset: CoordinateRouteSpeedPreset): JsonObject {
        val payload = JsonObject()
        sharedRoute.map.forEach { (key, value) -> payload.put(value, key) }
        if (payload.optString("name", "").isBlank()) payload.put(getString(R.string.paste_route_default_name, Date(timestamp)), "name")
        @Suppress("UNCHECKED_CAST")
        payload.put(LoadRouteCoroutine.pointsJson(entries as List<LatLng>), "points")
        payload.put(preset.metersPerSecond, "speed")
        payload.put(loopCount, "repeat_count")
        intent.getStringExtra("special_walk_area")?.let { payload.put(it, "area_id") }
        return payload
    }

    /** Posts payload to the endpoint through the bridge, with the cross-date check, and hands the answer to callback. */
    fun sendRequest(endpoint: String, payload: JsonObject, callback: (JsonObject) -> Any?) {
        if (!requestInFlight.compareAndSet(false, true)) return
        progressDialog = UiTheme.createThemedDialogBuilder(this).setView(ProgressBar(this)).setCancelable(false).show()
        lifecycleScope.launch { CrossDateConfirmJob(this@OverlayCoordinatePasteActivity, { callback(it) }, endpoint, payload).run() }
    }

    fun sendCommand(endpoint: String, payload: JsonObject, callback: (JsonObject) -> Any?) = sendRequest(endpoint, payload, callback)

    companion object {
        private const val TAG = "IxrebexCoordPaste"

        /** Read by ConfirmationInvoker into a local it never uses. */
        const val flags = 0

        /**
         * The error dialog, for the result callbacks. activity is typed Any so that Java's
         * showError(null, text) on an instance picks the instance form.
         */
        @JvmStatic
        fun showError(activity: Any, message: String?) = (activity as OverlayCoordinatePasteActivity).showError(null, message)

        /** 1 to 20,000 finite points in range; otherwise the error is shown. */
        @JvmStatic
        fun isValidBatch(activity: OverlayCoordinatePasteActivity, points: List<LatLng>): Boolean {
            val valid = points.size in 1..WalkService.MAX_ROUTE_POINTS && points.all { TimeZoneUtils.isValidCoordinate(it.lat, it.lng) }
            if (!valid) activity.showError(null, activity.getString(R.string.route_rejected))
            return valid
        }

        /** A route: at least two valid points. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun validateEntries(activity: OverlayCoordinatePasteActivity, entries: List<Any?>): Boolean {
            if (entries.size < 2 || entries.any { it !is LatLng }) {
                activity.showError(null, activity.getString(R.string.route_rejected))
                return false
            }
            return isValidBatch(activity, entries as List<LatLng>)
        }

        /** Fills the estimate line when the spinners are first shown. */
        @JvmStatic
        fun bindSpinners(activity: OverlayCoordinatePasteActivity, speedSpinner: Spinner, countSpinner: Spinner, infoText: TextView, totalDistance: Double) =
            updateEstimate(activity, speedSpinner, countSpinner, infoText, totalDistance)

        /** The estimate for the chosen speed and laps: total kilometres and minutes. */
        @JvmStatic
        fun updateEstimate(activity: OverlayCoordinatePasteActivity, speedSpinner: Spinner, countSpinner: Spinner, infoText: TextView, totalDistance: Double) {
            val preset = activity.presets.getOrNull(speedSpinner.selectedItemPosition) ?: return
            val meters = totalDistance * ((countSpinner.selectedItem as? Int) ?: 1)
            infoText.text = activity.getString(R.string.paste_route_estimate, meters / 1000, (meters / preset.metersPerSecond / 60).roundToInt())
        }
    }
}
