package app.ixrebex.overlay

import app.ixrebex.OverlayCoordinatePasteActivity
import json.JsonArray
import json.JsonObject

/** Builds, off the main thread, the route the paste dialog offers: the pasted route's name, the points, its loop flag and source. */
class LoadRouteCoroutine(private val activity: OverlayCoordinatePasteActivity, private val routePoints: List<LatLng>) {
    fun invokeSuspend(): JsonObject {
        val source = activity.route
        val route = JsonObject()
        source?.optString("name", "")?.takeIf { it.isNotBlank() }?.let { route.put(it, "name") }
        route.put(pointsJson(routePoints), "points")
        route.putBoolean("loop", source?.optBoolean("loop", false) ?: false)
        route.put(source?.optString("source", "")?.ifBlank { null } ?: "paste", "source")
        return route
    }

    companion object {
        /** The points as the routes store them: [{lat, lng}, ...]. */
        fun pointsJson(points: List<LatLng>) = JsonArray().apply {
            points.forEach { point -> add(JsonObject().apply { put(point.lat, "lat"); put(point.lng, "lng") }) }
        }
    }
}
