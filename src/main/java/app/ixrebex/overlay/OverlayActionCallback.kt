/*
 * Runs an overlay action once a repeat count and speed are chosen. Kind 0 starts a city walk with
 * the argument as a nullable string. Any other kind treats the argument as a route JsonObject,
 * posts repeat_count and speed to routes/<id>/start, and hands the reply to RouteResultCallback.
 */
package app.ixrebex.overlay

import app.ixrebex.OverlayService
import json.JsonObject
import util.StringFormat

class OverlayActionCallback(
    private val service: OverlayService,
    private val argument: Any?,
    private val kind: Int,
) : (Int, Double) -> Unit {
    override fun invoke(repeatCount: Int, speed: Double) {
        when (kind) {
            0 -> {
                service.actionCityWalk(argument as String?, repeatCount, speed);
                return Unit
            }
            else -> {
                // An argument that isn't a JsonObject throws ClassCastException here.
                val routeObject = argument as JsonObject
                val payload = JsonObject().also {
                    it.put(repeatCount, "repeat_count")
                    it.put(speed, "speed")
                }
                service.routeApi(
                    StringFormat.format("routes/", routeObject.getString("id"), "/start"),
                    "POST",
                    payload,
                    callback = RouteResultCallback(service, routeObject, 0),
                );
                return Unit
            }
        }
    }
}
