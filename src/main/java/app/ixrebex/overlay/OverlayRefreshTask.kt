/*
 * Runs one of two self-rescheduling loops on the service's ui handler. Id 0 polls the harvest
 * controls while their view exists. Any other id does a once-per-second pass while the service is
 * running. That pass rebuilds some panels and route clock texts when the minute changes, reacts to
 * plan changes, and refreshes the visible control cards. A loop stops by not posting itself again.
 */
package app.ixrebex.overlay

import android.widget.TextView
import app.ixrebex.OverlayService

class OverlayRefreshTask(
    val service: OverlayService,
    val id: Int
)
  : Runnable {
  // id 0 polls the harvest controls every 200 ms; any other id runs the per-second overlay refresh
  override fun run() {
    when (id) {
      0 -> {
        if (service.harvestCtrlView != null) {
          service.refreshHarvestControlState()
          // The task reposts itself only while the harvest view exists. Once the view is gone the
          // loop ends, and a new post is needed to restart it.
          service.ui.postDelayed(this, 200L)
        }
      }
      else -> {
        // Returning here skips the repost, so this loop stops for good once running is false.
        if (!OverlayService.running) return
        // This is the whole-minute count since the epoch, for example 125000 ms gives 2. Each of
        // the three checks has its own last-minute field, so each fires once per minute.
        val city = System.currentTimeMillis() / 60000L
        if (city != service.lastCityAvailabilityMinute) {
          service.lastCityAvailabilityMinute = city
          when {
            service.subViewMode?.startsWith("cities:") == true -> {
              val category = v1.i.w0(service.subViewMode!!)
              service.showCityCategoryPicker(category)
            }
            service.subViewMode?.startsWith("special:") == true -> {
              // An empty category becomes null and is passed on as "no category".
              val category = v1.i.w0(service.subViewMode!!).ifEmpty { null }
              service.showSpecialWalks(category)
            }
            service.subViewMode?.startsWith("event:") == true -> {
              service.currentEventActions?.let { actions -> service.showEventActions(actions) }
            }
          }
        }
        val airport = System.currentTimeMillis() / 60000L
        if (airport != service.lastAirportAvailabilityMinute) {
          service.lastAirportAvailabilityMinute = airport
          // Only these two exact modes are rebuilt. Other airport sub-modes are left alone.
          when (service.subViewMode) {
            "airports" -> service.showAirportLetterPicker()
            "airports:list" -> service.showAirportList(service.airportSelectedLetter, false)
          }
        }
        if (service.expanded) service.refreshPanelStatus()
        val routeClockMinute = System.currentTimeMillis() / 60000L
        if (routeClockMinute != service.lastRouteClockMinute) {
          service.lastRouteClockMinute = routeClockMinute
          // Each clock's text is set to its stored prefix plus the arrival status for its stored
          // zone. Detached views are skipped but stay in the map.
          service.routeClocks.entries.forEach { (clock: TextView, zone) ->
            if (clock.isAttachedToWindow) clock.text = zone.second + TimeZoneMode.describeArrival(service, zone.first)
          }
        }
        val pro = service.overlayLicense.currentPlan() == "pro"
        // On the first pass the previous value is null, so no refresh happens. After that, themes
        // refresh only when the plan changes to or from "pro".
        if (service.lastProGlowEnabled != null && service.lastProGlowEnabled != pro) service.refreshVisibleOverlayThemes()
        service.lastProGlowEnabled = pro
        if (service.currentLocationView != null) service.refreshCurrentLocationCard()
        if (service.walkCtrlView != null) service.refreshWalkControlState()
        if (service.pippiCtrlView != null) service.refreshPippiControlState()
        if (service.harvestCtrlView != null) service.refreshHarvestControlState()
        service.refreshPippiTrialTimer()
        service.refreshTemporaryPauseControls()
        service.ui.postDelayed(this, 1000L)
      }
    }
  }
}
