/*
 * Loads route data for the pasted points on the IO dispatcher, stores it on the activity, and then
 * shows a dialog that depends on the point count. No points finishes the activity, and one point
 * gets a simple dialog whose two buttons use paste handlers. Two or more points get a dialog with
 * a speed spinner and a loop-count spinner, and its confirm actions are given both spinners. When
 * the intent carries a special_walk_area extra, that dialog hides the coordinate summary, titles
 * itself with the route name and adds an info text driven by the route distance.
 */
package app.ixrebex.overlay

import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import app.ixrebex.OverlayCoordinatePasteActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class ShowRouteDialogCoroutine(
    private val activity: OverlayCoordinatePasteActivity,
    private val routePoints: List<LatLng>
) {
    suspend fun invokeSuspend() {
        val routeData = withContext(Dispatchers.IO) {
            LoadRouteCoroutine(activity, routePoints).invokeSuspend()
        }
        // Loading is cleared before the lifecycle check, so it is reset even when the activity is
        // already closing.
        activity.loading.set(false)
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.sharedRoute = routeData!!
        // Records when the loaded route was stored on the activity.
        activity.timestamp = System.currentTimeMillis()
        val kind = RouteDefaults.items
        val count = routePoints.size
        // The dialog depends on how many points were pasted
        when (
            when {
                // A list size is never negative, so this branch matches only an empty paste.
                count <= 0 -> RouteKind.EMPTY
                count == 1 -> RouteKind.SINGLE_POINT
                else -> RouteKind.ROUTE
            }
        ) {
            RouteKind.EMPTY -> activity.finish()
            RouteKind.ROUTE -> {
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // Formats the first and last points with six decimals under Locale.US, so the
                // separator is always a dot, for example "1.500000, 2.250000 → 3.000000,
                // 4.125000".
                val coordinateText = String.format(
                    Locale.US,
                    "%.6f, %.6f \u2192 %.6f, %.6f",
                    *arrayOf<Any>(
                        routePoints.first().lat,
                        routePoints.first().lng,
                        routePoints.last().lat,
                        routePoints.last().lng
                    )
                )
                val isSpecialWalk = activity.intent.hasExtra("special_walk_area")
                val message = if (isSpecialWalk) {
                    ""
                } else {
                    val route = activity.route
                    // listOfNotNull drops a null route, leaving only the coordinate line. With a
                    // route, its name comes first and the coordinates follow on a new line.
                    listOfNotNull(route?.optString("name"), coordinateText).joinToString("\n")
                }
                val linearLayout = activity.createContent(message, routePoints)
                linearLayout.addView(
                    TextView(activity).apply {
                        setText(2131821060)
                    }
                )
                val stepSpinner = Spinner(activity).apply {
                    val spinnerContext = context
                    val speedLabels = ArrayList<String>()
                    // Labels are built in preset order, so spinner position i shows preset i's
                    // speed in km/h.
                    activity.presets.mapTo(speedLabels) {
                        activity.getString(2131820635, it.kilometersPerHour)
                    }
                    adapter = ArrayAdapter(
                        spinnerContext,
                        android.R.layout.simple_spinner_dropdown_item,
                        speedLabels
                    )
                    // Restores the previously selected speed preset.
                    setSelection(activity.selectedIndex)
                    // Converts a 48dp minimum height to pixels, for example 96 px at density 2.0.
                    minimumHeight = (48f * resources.displayMetrics.density).toInt()
                    contentDescription = activity.getString(2131821060)
                }
                linearLayout.addView(stepSpinner)
                val loopSpinner = RouteDialogs.addLoopCountSpinner(
                    activity,
                    linearLayout,
                    activity.loopCount,
                    !isSpecialWalk
                )
                if (isSpecialWalk) {
                    val route = activity.route
                    // Falls back to 0.0 both when there is no route and when distance_m is absent.
                    val totalDistance = route?.optDouble("distance_m", 0.0) ?: 0.0
                    val speedSpinner = stepSpinner
                    val countSpinner = loopSpinner
                    val infoText = TextView(activity).apply { textSize = 13f }
                    // One listener serves both spinners, so changing either the speed or the loop
                    // count recomputes the info text from the same distance.
                    val listener = CoordinateSpinnerListener(activity, speedSpinner, countSpinner, infoText, totalDistance)
                    speedSpinner.onItemSelectedListener = listener
                    countSpinner.onItemSelectedListener = listener
                    linearLayout.addView(infoText)
                    OverlayCoordinatePasteActivity.bindSpinners(activity, speedSpinner, countSpinner, infoText, totalDistance)
                }
                val dialogTitle = if (isSpecialWalk) {
                    // A missing or blank route name falls back to a string resource.
                    activity.route?.optString("name", "").orEmpty().ifBlank {
                        activity.getString(2131821235)
                    }
                } else {
                    // In normal mode the title is formatted with the number of pasted points.
                    activity.getString(2131820630, routePoints.size)
                }
                // A third dialog action is supplied only for special walks; otherwise null is
                // passed.
                val specialWalkAction = if (isSpecialWalk) {
                    ZeroArgAction(activity, stepSpinner, loopSpinner, 0)
                } else {
                    null
                }
                // Both confirm actions get the same spinners and points, and the trailing code 0
                // or 1 tells them apart.
                activity.showDialog(
                    dialogTitle,
                    linearLayout,
                    2131820636,
                    2131821155,
                    SpinnerConfirmAction(activity, stepSpinner, loopSpinner, routePoints, 0),
                    SpinnerConfirmAction(activity, stepSpinner, loopSpinner, routePoints, 1),
                    specialWalkAction
                )
            }
            RouteKind.SINGLE_POINT -> {
                val point = routePoints.first()
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val title = activity.getString(2131820633)
                // Shows the single point with six decimals under Locale.US, for example "1.500000,
                // 2.250000".
                val pointText = String.format(Locale.US, "%.6f, %.6f", *arrayOf<Any>(point.lat, point.lng))
                val contentLayout = activity.createContent(pointText, listOf(point))
                // The two buttons share one point and differ only by the code 0 or 1 given to
                // PasteHandler.
                activity.showDialog(
                    title,
                    contentLayout,
                    2131820615,
                    2131820613,
                    PasteHandler(activity, point, 0),
                    PasteHandler(activity, point, 1),
                    null
                )
            }
        }
    }
}
