package app.ixrebex.overlay

import app.ixrebex.OverlayCoordinatePasteActivity
import json.JsonObject

/** The answer to jump_to for a pasted point: CoordinateInputParseCallback's toast and close, or the error. */
class JumpResultHandler(
    private val point: LatLng,
    private val activity: OverlayCoordinatePasteActivity,
    kind: Int,
) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) = CoordinateInputParseCallback(Coordinate(point.lat, point.lng), activity)(result)
}
