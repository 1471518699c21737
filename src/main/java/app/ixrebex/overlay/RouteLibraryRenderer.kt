/*
 * Fills the routes panel with one page of up to 30 saved routes when a route list response
 * arrives, plus previous and next rows for paging. The page index is kept on the service and
 * clamped here, so paging actions only need to change it and reload.
 */
package app.ixrebex.overlay

import android.view.View
import android.widget.LinearLayout
import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonObject

class RouteLibraryRenderer(private val generation: Int, private val service: OverlayService, private val panel: View, private val container: LinearLayout) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) {
        // Drops the response if the generation has moved on, the sub view is no longer routes, or
        // the panel was replaced, so an old request cannot add rows to a newer view.
        if (generation != service.routeLibraryGeneration || service.subViewMode != "routes" || service.panelView !== panel) return
        val routeArray = result.getArray("routes")
        val routes = routeArray.values
        container.addView(service.makeStaticHeaderRow(service.getString(R.string.overlay_saved_routes, routes.size)))
        // Clamps to the last page: with 65 routes the last index is 64 / 30 = 2, so page 5 becomes
        // 2, and no routes gives 0.
        service.routeLibraryPage = service.routeLibraryPage.coerceIn(0, ((if (routes.isEmpty()) 0 else (routes.size - 1) / 30)))
        if (routes.isEmpty()) container.addView(service.makeStaticHeaderRow(service.getString(R.string.overlay_routes_empty)))
        val cards = (service.routeLibraryPage * 30 until minOf(routes.size, (service.routeLibraryPage + 1) * 30)).map { i ->
            val item = routeArray.getObject(i)
            val zone = item.optString("_display_timezone", "").takeIf { it.isNotBlank() }
            // A route without a display timezone shows "--:--" and gets no live clock binding.
            service.makeCityRow(item.getString("name"), zone?.let { z -> TimeZoneMode.describeArrival(service, z) } ?: "--:--", RouteActionCallback(service, item, 1)).also { if (zone != null) service.bindRouteClock(it, zone, "") }
        }
        container.addView(service.makeCompactGrid(cards))
        if (service.routeLibraryPage > 0) container.addView(service.makeRouteRow("‹", service.getString(R.string.overlay_routes_previous), OverlayServiceAction(service, 20)))
        // Next appears only if routes remain past this page: with 65 routes, page 1 gives 60 < 65
        // and shows it, while page 2 gives 90 and hides it.
        if ((service.routeLibraryPage + 1) * 30 < routes.size) container.addView(service.makeRouteRow("›", service.getString(R.string.overlay_routes_next), OverlayServiceAction(service, 21)))
    }}
