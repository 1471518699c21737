/*
 * Sends a coordinate paste request on the IO dispatcher and passes the response to onConfirmed.
 * Before that, it clears the activity's in-flight flag and progress dialog. If the server answers
 * with the cross-date confirmation code, it shows a date confirmation dialog instead.
 */
package app.ixrebex.overlay

import app.ixrebex.OverlayCoordinatePasteActivity
import json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CrossDateConfirmJob(
    private val activity: OverlayCoordinatePasteActivity,
    private val onConfirmed: (JsonObject) -> Unit,
    private val walkId: String,
    private val result: JsonObject,
) {
    suspend fun run() {
        val data = withContext(Dispatchers.IO) { CoordinatePasteAction(activity, walkId, result, null).g(Unit) as G1.c_2 }
        // The flag and dialog are reset before the finishing check, so they are cleared even when
        // the activity is closing.
        activity.requestInFlight.set(false)
        activity.progressDialog?.dismiss()
        activity.progressDialog = null
        if (activity.isFinishing || activity.isDestroyed) return
        if (data.optString("code", "") == "cross_date_confirmation_required")
            TimeZoneMode.showDateConfirmation(activity, data, ConfirmationInvoker(result, data, activity, walkId, onConfirmed), LazySupplier.EMPTY_SUPPLIER_2)
        else onConfirmed(data)
    }
}
