package app.ixrebex.overlay

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.R
import json.JsonObject

/** OK of the "label this point" dialog: a blank label keeps the dialog open; otherwise it closes and jumps there with the label. */
class ConfirmPasteListener(
    private val input: EditText,
    private val activity: OverlayCoordinatePasteActivity,
    private val dialog: AlertDialog,
    private val point: LatLng,
    kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val label = input.text.toString().trim()
        if (label.isEmpty()) {
            input.error = activity.getString(R.string.paste_label_required)
            return
        }
        if (!OverlayCoordinatePasteActivity.isValidBatch(activity, listOf(point))) return
        dialog.dismiss()
        val payload = JsonObject().apply {
            put(point.lat, "lat")
            put(point.lng, "lng")
            put(label, "label")
        }
        activity.sendCommand("jump_to", payload, JumpResultHandler(point, activity, 0))
    }
}
