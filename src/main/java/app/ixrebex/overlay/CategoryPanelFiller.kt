/*
 * Fills an overlay panel's container from a JSON result, in one of three layouts. A failed result
 * gets an error row and a retry row. With no category filter, it shows the walk mode switcher, a
 * grid of two shortcuts and a grid of categories. With a filter, it shows a back row and that
 * category's allowed areas as city rows with live clocks. Results that come back after the panel
 * has changed are dropped, so only the panel that asked for the data is filled.
 */
package app.ixrebex.overlay

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ixrebex.OverlayService
import app.ixrebex.R
import json.JsonArray
import json.JsonObject
import com.esri.core.geometry.J0_2

/**
 * subMode and panelView are captured when the request is made and compared with the service's
 * current values on arrival. A null categoryFilter selects the category overview; any other value
 * selects that category's area list.
 */
class CategoryPanelFiller(
    val service: OverlayService,
    val subMode: String,
    val panelView: View,
    val container: LinearLayout,
    val categoryFilter: String?
)
  : (JsonObject) -> Unit {
  override fun invoke(result: JsonObject) {
    // Ignore results that arrive after the panel has been switched or replaced
    if (service.subViewMode != subMode || service.panelView !== panelView) return
    when {
      // A result with no "success" key counts as a failure, so it shows the error and retry rows
      // instead of content.
      !result.optBoolean("success", false) -> {
        val errorText = service.getString(R.string.special_walks_connect_failed)
        container.addView(service.makeStaticHeaderRow(errorText))
        val retryText = service.getString(R.string.special_walks_retry)
        // The retry action carries the same categoryFilter, so retrying reloads the same view.
        container.addView(service.makeRouteRow("↻", retryText, OverlayActionLambda(service, categoryFilter, 2)))
      }
      categoryFilter == null -> {
        // A missing "categories" array becomes an empty list, so the grid is added with no items
        // and the empty notice appears below it.
        val categories = result.optJsonArray("categories") ?: JsonArray()
        container.addView(service.makeWalkModeSwitcher(true))
        val favoritesText = service.getString(R.string.historical_walks_favorites)
        val jumpToAreaText = service.getString(R.string.special_walks_jump_to_area)
        container.addView(service.makeCompactGrid(
            listOf(
                service.makeRouteRow("★", favoritesText, OverlayShortcutAction(service, 23)),
                service.makeRouteRow("↗", jumpToAreaText, OverlayShortcutAction(service, 24))
            )
        ))
        val categoryItems = categories.items.indices.map { index ->
          val category = categories.getJsonObject(index)
          // Each category is labelled using the device's first configured locale, with its "id"
          // passed as the last argument. The row's action receives the whole category object.
          val categoryName = J0_2.B(
              category,
              service.resources.configuration.locales[0],
              category.getString("id")
          )
          service.makeRouteRow("›", categoryName, RouteActionCallback(service, category, 7))
        }
        container.addView(service.makeCompactGrid(categoryItems))
        if (categories.items.isEmpty()) {
          val emptyText = service.getString(R.string.special_walks_empty)
          container.addView(service.makeStaticHeaderRow(emptyText))
        }
      }
      else -> {
        val areas = result.optJsonArray("areas") ?: JsonArray()
        // An area is kept only when its "decorCategory" equals the filter exactly and TimeZoneMode
        // allows its timezone. An area with no "decorCategory" is compared as "", so it never
        // matches a non-empty filter.
        val filteredAreas = areas.items.indices.map { index -> areas.getJsonObject(index) }.filter { area ->
          area.optString("decorCategory", "") == categoryFilter &&
              TimeZoneMode.isZoneAllowed(service, area.getString("timezone"))
        }
        val backText = service.getString(R.string.walk_category_back)
        container.addView(service.makeRouteRow("‹", backText, OverlayShortcutAction(service, 25)))
        // Here the empty notice goes below the back row, so the way back is shown even when
        // nothing matched.
        if (filteredAreas.isEmpty()) {
          val emptyText = service.getString(R.string.special_walks_empty)
          container.addView(service.makeStaticHeaderRow(emptyText))
        }
        // Sorting is by ORDER_OF first, with ties broken by TIMEZONE_OF. The compareBy comparison
        // puts null keys before non-null ones.
        filteredAreas.sortedWith(compareBy(ValueMapper.ORDER_OF as (JsonObject) -> Comparable<*>?, ValueMapper.TIMEZONE_OF as (JsonObject) -> Comparable<*>?)).forEach { area ->
          val name = if (area.map.containsKey("names")) {
            J0_2.B(
                area,
                service.resources.configuration.locales[0],
                area.getString("name")
            )
          } else {
            if (service.resources.configuration.locales[0].language == "zh") area.getString("name")
            else area.optString("name_en", area.getString("name"))
          }
          val timeZoneId = area.getString("timezone")
          val status = TimeZoneMode.describeArrival(service, timeZoneId)
          // The subtitle joins the zone id and the arrival status, for example "Asia/Tokyo · "
          // followed by the status text.
          val row = service.makeCityRow(name, "$timeZoneId · $status", ZeroArgAction(service, area, name, 2))
          row.contentDescription = name
          // Ellipsizing and single-line mode are turned off, so long names wrap to up to six lines
          // and sources to two.
          row.findViewById<TextView>(R.id.routeName)?.apply { maxLines = 6; ellipsize = null; isSingleLine = false }
          row.findViewById<TextView>(R.id.routeSource)?.apply { maxLines = 2; ellipsize = null; isSingleLine = false }
          // Passes the same zone prefix that starts the subtitle above.
          service.bindRouteClock(row, timeZoneId, "$timeZoneId · ")
          container.addView(row)
        }
      }
    }
  }
}
