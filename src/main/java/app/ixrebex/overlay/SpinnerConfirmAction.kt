/*
 * Confirm action for the paste activity. It copies both spinners' selections into the activity. Id
 * 0 validates the entries and sends a start request. Any other id opens the route-name dialog with
 * the same built payload.
 */
package app.ixrebex.overlay

import android.widget.Spinner
import app.ixrebex.OverlayCoordinatePasteActivity
import app.ixrebex.IxrebexBridge

class SpinnerConfirmAction(
    val activity: OverlayCoordinatePasteActivity,
    val positionSpinner: Spinner,
    val valueSpinner: Spinner,
    val entries: List<Any?>,
    val id: Int
)
  : () -> Unit {
  // id 0 starts the walk right away; any other id opens the route dialog instead
  override fun invoke() {
    when (id) {
      0 -> {
        activity.selectedPosition = positionSpinner.selectedItemPosition
        // The cast requires the value spinner to hold Int items. Any other type throws here.
        activity.selectedValue = valueSpinner.selectedItem as Int
        if (OverlayCoordinatePasteActivity.validateEntries(activity, entries)) {
          // The preset is looked up by the spinner position just stored, so the spinner and the
          // presets list must line up.
          val preset = activity.presets[activity.selectedPosition]
          // The "special_walk_area" extra sends the request to the special-walk endpoint instead
          // of the ordinary walk endpoint.
          val endpoint = if (activity.intent.hasExtra("special_walk_area")) "specialwalk/start" else "walk/start"
          val payload = activity.buildRoutePayload(entries, preset)
          payload.put(payload.getString("name"), "label")
          activity.sendRequest(endpoint, payload, ImportResultHandler(activity, entries, preset))
        }
      }
      else -> {
        // Skipping while a dialog is showing stops repeated taps from stacking dialogs.
        if (activity.dialog?.isShowing != true) {
          activity.selectedPosition = positionSpinner.selectedItemPosition
          activity.selectedValue = valueSpinner.selectedItem as Int
          val preset = activity.presets[activity.selectedPosition]
          val payload = activity.buildRoutePayload(entries, preset)
          activity.dialog = RouteDialogs.showRouteNameDialog(
              activity,
              payload,
              IxrebexBridge(activity.applicationContext),
              false,
              false,
              ActivityFinishAction(activity, 2)
          )
        }
      }
    }
  }
}
