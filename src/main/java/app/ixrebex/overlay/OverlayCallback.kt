/*
 * Result handlers used as Kotlin function values for overlay requests, each holding the activity
 * or service it reports to. The two JsonObject callbacks check a success flag and either update
 * the UI or show a localized error built by RouteDialogs.localizeError with a fallback string. The
 * airport callback rebuilds a LinearLayout from a list of airport options and keeps the service's
 * selected letter valid. CategoryEntryLookup filters entries of a JsonObject by normalized
 * category.
 */
package app.ixrebex.overlay

import android.widget.LinearLayout
import android.widget.Toast
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonObject
import java.util.Locale

/**
 * Shows the pasted coordinate and closes the activity on success, otherwise reports the error.
 */
class CoordinateInputParseCallback(
    private val coordinate: Coordinate,
    private val activity: OverlayCoordinatePasteActivity,
) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) {
        if (result.optBoolean("success", false)) {
            // Locale.US fixes the decimal point regardless of device locale; 25.033 and 121.5654
            // give "25.03300, 121.56540".
            val position = String.format(Locale.US, "%.5f, %.5f", coordinate.latitude, coordinate.longitude)
            Toast.makeText(
                activity,
                activity.getString(R.string.overlay_coordinates_copied, position),
                Toast.LENGTH_SHORT,
            ).show()
            activity.finish()
        } else {
            val fallback = activity.getString(R.string.error_unknown)
            // On failure the activity stays open so the error can be shown in it.
            OverlayCoordinatePasteActivity.showError(activity, RouteDialogs.localizeError(activity, result, fallback))
        }
    }
}

/**
 * Handles the response of an overlay action: walk actions open the walk control,
 * other successful actions report a teleport.
 */
class OverlayActionResultCallback(
    private val action: String,
    private val service: OverlayService,
) : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) {
        if (response.optBoolean("success", false)) {
            val walkActions = setOf(
                "walk/start", "walk/start_custom", "citywalk/start",
                "events/walk-route", "events/city-walk", "theme-parks/walk", "specialwalk/start",
            )
            // Besides the fixed set, any action shaped like "routes/<something>/start" counts as a
            // walk; "routes/x/stop" does not.
            if (action in walkActions || (action.startsWith("routes/") && action.endsWith("/start"))) {
                service.hidePanel()
                // Name falls back to city, then to a string resource.
                val name = response.optString("name", response.optString("city", service.getString(2131821091)))
                service.showWalkControlWhenReady(name)
            } else if (response.optBoolean("teleported", false)) {
                val poi = response.optJsonObject("poi")
                val city = poi?.optString("city", "") ?: ""
                val name = poi?.optString("name", "")
                Toast.makeText(service, service.getString(2131820978, city, name ?: ""), Toast.LENGTH_SHORT)
                    .show()
            }
        } else if (!response.optBoolean("confirmation_pending", false)) {
            val fallback = service.getString(2131821000)
            Toast.makeText(service, RouteDialogs.localizeError(service, response, fallback), Toast.LENGTH_LONG).show()
        }
        // Runs on every path, success or failure.
        service.refreshPanelStatus()
    }
}

/**
 * Rebuilds the airport list as a header and an A–Z grid of letters that have airports.
 */
class AirportLetterGridCallback(
    private val group: LinearLayout,
    private val service: OverlayService,
) : (List<AirportOption>) -> Unit {
    override fun invoke(airports: List<AirportOption>) {
        // Views are cleared first so repeated calls replace the list instead of appending to it.
        group.removeAllViews()
        group.addView(service.makeStaticHeaderRow(service.getString(2131820930, airports.size)))
        if (airports.isNotEmpty()) {
            val counts = airports.groupingBy { airport -> TextNormalizer.sectionLetter(airport.code) }.eachCount()
            // Only A–Z letters with at least one airport appear; a section letter outside that
            // range is counted but gets no grid cell.
            val letters = ('A'..'Z').filter { letter -> counts.containsKey(letter) }
            if (service.airportSelectedLetter !in letters) {
                // Keeps the current letter if it still has airports, otherwise moves to the first
                // available one, or null if none qualify.
                service.airportSelectedLetter = letters.firstOrNull()
            }
            group.addView(service.makeAirportLetterGrid(letters, counts))
        } else {
            group.addView(service.makeStaticHeaderRow(service.getString(2131820929)))
        }
    }
}

/**
 * Looks up an entry by key and returns (key, name, entry) when its category matches.
 */
class CategoryEntryLookup(
    private val entries: JsonObject,
    private val category: String,
) : (String) -> Triple<String, String, JsonObject>? {
    override fun invoke(key: String): Triple<String, String, JsonObject>? {
        val entry = entries.optJsonObject(key) ?: return null
        // The stored category is normalized, but the constructor's category is compared as given.
        if (CityDataValidator.normalizeCategory(entry.optString("category", "")) != category) return null
        // Name defaults to the key when the entry has none.
        return Triple(key, entry.optString("name", key), entry)
    }
}
