package app.ixrebex.overlay

/** What a paste holds: nothing, one point (jump there) or a route. */
enum class RouteKind { EMPTY, SINGLE_POINT, ROUTE }

/** The kinds ShowRouteDialogCoroutine chooses between. */
object RouteDefaults {
    val items = RouteKind.entries
}
