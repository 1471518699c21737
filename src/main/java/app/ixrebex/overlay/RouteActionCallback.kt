/*
 * Runs one action on the service for a saved route item, chosen by mode. Mode 6 only asks for
 * confirmation and passes a new callback with mode 5, so the DELETE request runs only after the
 * user confirms. Any other mode opens special walks for the item's id.
 */
package app.ixrebex.overlay

import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonObject

class RouteActionCallback(private val service: OverlayService, private val item: JsonObject, private val mode: Int) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> service.showEventActions(item)
            1 -> service.showSavedRoute(item)
            2 -> service.confirmSavedRouteStart(item)
            3 -> service.showRouteShare(item)
            4 -> service.showRouteName(item, true)
            5 -> service.routeApi("routes/${item.getString("id")}", "DELETE", onResult = OverlayPanelCallback(service, 15))
            6 -> service.showRouteConfirmation(service.getString(R.string.overlay_route_delete_confirm, item.getString("name")), RouteActionCallback(service, item, 5))
            else -> service.showSpecialWalks(item.getString("id"))
        }
    }}
