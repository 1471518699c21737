package app.ixrebex.overlay

import json.JsonObject

/** Downloads a shared route by its code from the route-sharing service (blocking; run on IO). */
class FetchSharedRouteCoroutine(private val shareCode: String) {
    fun invokeSuspend(): JsonObject? = RouteSharing.fetchRoute(shareCode)
}
