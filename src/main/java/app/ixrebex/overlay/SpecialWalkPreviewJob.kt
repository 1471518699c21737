/*
 * Loads a special walk preview on the IO dispatcher, then checks the route points and every
 * boundary ring before anything is shown. Only after all checks pass does it store the preview on
 * the activity and draw the points. Any failure is logged and shown as a toast. The finally block
 * always clears requestInFlight so a new request can start.
 */
package app.ixrebex.overlay

import android.util.Log
import android.widget.Toast
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpecialWalkPreviewJob(private val activity: OverlayCoordinatePasteActivity, private val areaId: String) {
    suspend fun run() {
        try {
            val preview = withContext(Dispatchers.IO) { SpecialWalkPreviewFetch(activity, areaId, null).g(Unit) as json.JsonObject }
            // An unsuccessful reply becomes an exception carrying the localized server error,
            // which the catch below reports.
            if (!preview.optBoolean("success", false)) {
                throw IllegalStateException(RouteDialogs.localizeError(activity, preview, activity.getString(R.string.overlay_request_failed)))
            }
            val points = preview.getArray("points").let { array ->
                (0 until array.values.size).map {
                    array.getObject(it).let { point -> LatLng(point.getDouble("lat"), point.getDouble("lng")) }
                }
            }.also {
                // The route needs 2 to 800 points, each finite and inside valid latitude and
                // longitude ranges.
                require(it.size in 2..800 && it.all { p -> p.lat.isFinite() && p.lng.isFinite() && p.lat in -90.0..90.0 && p.lng in -180.0..180.0 }) }
            val boundary = preview.getObject("boundary")
            val outer = boundary.getArray("outer")
            val holes = boundary.optArray("holes")
            // Holes first, then the outer ring.
            val rings = (0 until (holes?.values?.size ?: 0)).map { holes!!.getArray(it) } + listOf(outer)
            var vertices = 0
            rings.forEach { ring -> vertices += ring.values.size }
            // The vertex limit is checked over all rings together, before any ring is converted.
            require(vertices <= 20_000) { "Walking boundary exceeds 20,000 vertices" }
            rings.forEach { ring ->
                require(ring.values.size >= 3) { "Incomplete walking boundary" }
                val converted = (0 until ring.values.size).map {
                    val point = ring.getArray(it)
                    val lat = point.getDouble(0)
                    val lng = point.getDouble(1)
                    require(point.values.size == 2 && lat.isFinite() && lng.isFinite() && lat in -90.0..90.0 && lng in -180.0..180.0) { "Invalid boundary coordinate" }
                    Point(lat, lng)
                }
                // A ring spanning more than 180 degrees of longitude would cross the date line.
                require(converted.maxOf { it.lng } - converted.minOf { it.lng } <= 180.0) { "Split date-line crossing areas first" }
            }
            // Validation is done, but the UI is skipped if the activity is going away; the finally
            // block still clears the flag.
            if (activity.isFinishing || activity.isDestroyed) return
            // The walk name from the intent, cut to 160 characters, is written into the preview.
            activity.intent.getStringExtra("special_walk_name")?.let { preview.put(it.take(160), "name") }
            activity.previewResult = preview
            activity.showPreview(points)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine is not reported as a failed load.
            throw error
        } catch (error: Exception) {
            Log.e("IxrebexCoordPaste", "Special walk preview failed", error)
            Toast.makeText(activity, activity.getString(R.string.special_walks_load_error), Toast.LENGTH_LONG).show()
            // If an earlier preview is already on screen the activity stays open, so only a failed
            // first load closes it.
            if (activity.previewResult == null) activity.finish()
            return
        } finally {
            activity.requestInFlight.set(false)
        }
    }}
