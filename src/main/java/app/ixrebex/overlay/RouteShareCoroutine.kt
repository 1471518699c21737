/*
 * Creates a web share link for a route and fills in the share dialog. shareRoute runs
 * RouteCoroutine on the IO dispatcher and then, back on the caller's context, stores the share URL
 * and a management link in the two ref holders. It shows both with a notice and enables the share
 * button. On failure it logs, shows an error and re-enables the management checkbox.
 * RouteShareCoroutine wraps the call as a coroutine block that takes a scope.
 */
package app.ixrebex.overlay

import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

suspend fun OverlayService.shareRoute(
    shareUrlRef: n1.n_2<String?>,
    deleteTokenRef: n1.n_2<String?>,
    messageView: TextView,
    statusView: TextView,
    shareButton: Button,
    includeManagementBox: CheckBox,
    route: JsonObject,
    includeManagement: Boolean,
) {
    try {
        // invokeSuspend is called directly with Unit and its result is cast to JsonObject. A
        // result that isn't an object falls into the general catch below.
        val response = withContext(Dispatchers.IO) { RouteCoroutine(route, includeManagement, null).invokeSuspend(Unit) as JsonObject }
        shareUrlRef.element = response.getString("share_url")
        // The management link is the share URL with the delete token appended after #manage=.
        deleteTokenRef.element = "${shareUrlRef.element}#manage=${response.getString("delete_token")}"
        messageView.text = "${shareUrlRef.element}\n\n${getString(R.string.route_share_delete_notice)}\n${deleteTokenRef.element}"
        statusView.setText(R.string.rutas_copiar_enviar)
        shareButton.isEnabled = true
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        Log.e("RouteSharing", "Web route share failed", exception)
        statusView.setText(R.string.route_share_failed)
        includeManagementBox.isEnabled = true
        // After a failure, sharing is allowed again only while the management box is checked.
        shareButton.isEnabled = includeManagementBox.isChecked
    }
}

/** The coroutine ShareClickListener launches: shareRoute above, run on the service with the share dialog's views. */
class RouteShareCoroutine(
    private val shareUrlRef: n1.n_2<String?>,
    private val deleteTokenRef: n1.n_2<String?>,
    private val messageView: TextView,
    private val service: OverlayService,
    private val statusView: TextView,
    private val shareButton: Button,
    private val includeManagementBox: CheckBox,
    private val route: JsonObject,
    private val includeManagement: Boolean,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        service.shareRoute(shareUrlRef, deleteTokenRef, messageView, statusView, shareButton, includeManagementBox, route, includeManagement)
}
