/*
 * Handles a click without arguments, and kind picks the action. Kind 0 reads two spinners on the
 * coordinate paste activity and starts a special walk preview. Kind 1 asks the service for a
 * filtered dice roll. Any other kind hides the panel and opens the paste activity for one special
 * walk.
 */
package app.ixrebex.overlay

import android.content.ContextWrapper
import android.content.Intent
import android.widget.Spinner
import androidx.lifecycle.lifecycleScope
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.OverlayService
import json.JsonObject
import kotlinx.coroutines.launch

class ZeroArgAction(private val context: ContextWrapper, private val first: Any, private val second: Any, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        if (kind == 0) {
            val activity = context as OverlayCoordinatePasteActivity
            // Ignores the click while a dialog is showing.
            if (activity.activeDialog?.isShowing == true) return
            activity.selectedPosition = (first as Spinner).selectedItemPosition
            activity.selectedValue = (second as Spinner).selectedItem as Int
            val areaId = activity.intent.getStringExtra("special_walk_area")!!
            // compareAndSet lets only one preview request run at a time; SpecialWalkPreviewJob
            // clears the flag when it ends.
            if (activity.requestInFlight.compareAndSet(false, true)) activity.lifecycleScope.launch { SpecialWalkPreviewJob(activity, areaId).run() }
        } else if (kind == 1) {
            (context as OverlayService).rollDiceWithFilter(first as String, second as String)
        } else {
            val service = context as OverlayService
            service.hidePanel()
            // These extras are the ones the activity reads back as the area id and walk name.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context.
            service.startActivity(Intent(service, OverlayCoordinatePasteActivity::class.java).putExtra("special_walk_area", (first as JsonObject).getString("id")).putExtra("special_walk_name", second as String).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }}
