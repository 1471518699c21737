/*
 * Fetches shared route data for a share code on the IO dispatcher, then shows the route on the
 * paste activity, or logs the failure and shows an error. The request id is compared with the
 * activity's latestRequestId, so only the newest load may touch the screen or clear the pending
 * flag.
 */
package app.ixrebex.overlay

import android.util.Log
import app.ixrebex.OverlayCoordinatePasteActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadSharedRouteCoroutine(
    private val requestId: Int,
    private val activity: OverlayCoordinatePasteActivity,
    private val shareCode: String
) {
    suspend fun invokeSuspend() {
        try {
            val routeData = withContext(Dispatchers.IO) {
                FetchSharedRouteCoroutine(shareCode).invokeSuspend()
            }
            // Only the latest request may update the screen
            if (requestId != activity.latestRequestId || activity.isFinishing || activity.isDestroyed) {
                return
            }
            // Pending is cleared before the route is drawn. The finally block clears it again for
            // the same request, which has no further effect.
            activity.pending.set(false)
            val regex = RouteShareCodec.COORDINATE_PATTERN
            val points = RouteShareCodec.encodeSharedRoute(routeData!!)
            activity.showRoute(points, null)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that cancelling the coroutine is not logged or shown as
            // a load failure.
            throw error
        } catch (error: Exception) {
            Log.e("IxrebexCoordPaste", "Unable to load shared route", error)
            if (requestId == activity.latestRequestId && !activity.isFinishing && !activity.isDestroyed) {
                activity.showError(null, activity.getString(2131821172))
            }
        } finally {
            // A stale request leaves pending untouched, because a newer load still owns that flag.
            if (requestId == activity.latestRequestId) {
                activity.pending.set(false)
            }
        }
    }
}
