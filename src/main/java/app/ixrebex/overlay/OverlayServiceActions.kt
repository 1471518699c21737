package app.ixrebex.overlay

import android.widget.Toast
import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonObject

/** Saved-routes paging: 20 shows the previous page, 21 the next. */
class OverlayServiceAction(private val service: OverlayService, private val kind: Int) : () -> Unit {
    override fun invoke() {
        service.routeLibraryPage += if (kind == 20) -1 else 1
        service.showRouteLibrary(false)
    }
}

/** Special-walk shortcuts: 23 favourites, 24 jump to an area by pasted coordinates, 25 back to the categories. */
class OverlayShortcutAction(private val service: OverlayService, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            23 -> service.showFavorites()
            24 -> service.startPaste()
            else -> service.showSpecialWalks(null)
        }
    }
}

/** Kind 15: the answer to deleting a saved route; the library shows again without it. */
class OverlayPanelCallback(private val service: OverlayService, private val kind: Int) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) {
        if (result.optBoolean("success", false)) {
            Toast.makeText(service, R.string.ovl_route_deleted, Toast.LENGTH_SHORT).show()
            service.showRouteLibrary(false)
        } else {
            Toast.makeText(service, RouteDialogs.localizeError(service, result, service.getString(R.string.overlay_action_failed)), Toast.LENGTH_LONG).show()
        }
    }
}

/** Kind 0: the answer to starting a saved route; the walk control is named after the route. */
class RouteResultCallback(private val service: OverlayService, private val route: JsonObject, private val kind: Int) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) {
        if (result.optBoolean("success", false) && !result.map.containsKey("name")) result.put(route.optString("name", ""), "name")
        OverlayActionResultCallback("routes/" + route.optString("id", "") + "/start", service).invoke(result)
    }
}

/** Kind 2: the date confirmation was cancelled; another may open. */
class OverlayServiceCallback(private val service: OverlayService, private val kind: Int) : kotlin.jvm.internal.Lambda<Any?>(0), m1.a_2 {
    override fun invoke(): Any {
        service.dateDialogOpen = false
        service.dateConfirmationDialog = null
        service.dateConfirmCallback = null
        service.refreshPanelStatus()
        return Unit
    }
}

/**
 * The date confirmation was accepted: the request goes again with its confirmation token. A
 * Lambda, as the dialog's ClickHandler takes its action as one.
 */
class DateConfirmListener(
    private val service: OverlayService,
    private val response: JsonObject,
    private val request: JsonObject,
    private val action: String,
) : kotlin.jvm.internal.Lambda<Any?>(0), m1.a_2 {
    override fun invoke(): Any {
        service.dateDialogOpen = false
        service.dateConfirmationDialog = null
        request.put(response.optString("date_confirmation", ""), "date_confirmation")
        val callback = service.dateConfirmCallback ?: OverlayActionResultCallback(action, service)
        service.dateConfirmCallback = null
        service.routeApi(action, "POST", request, callback = callback)
        return Unit
    }
}
