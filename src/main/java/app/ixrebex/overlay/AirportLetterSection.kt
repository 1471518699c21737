/*
 * Builds one letter's section of the airport list: it keeps only airports whose code falls under
 * this letter, then replaces the container's views with a header, a grid of the first visible rows
 * and, when matches go past the visible count, a "more" row. With no matches it goes back to the
 * letter picker instead.
 */
package app.ixrebex.overlay

import android.widget.LinearLayout
import app.ixrebex.OverlayService
import app.ixrebex.R

class AirportLetterSection(
    private val service: OverlayService,
    private val container: LinearLayout,
    private val letter: Char,
) : (List<AirportOption>) -> Unit {
    override fun invoke(airports: List<AirportOption>) {
        val matches = airports.filter { TextNormalizer.sectionLetter(it.code) == letter }
        if (matches.isEmpty()) {
            service.showAirportLetterPicker()
            return
        }
        container.removeAllViews()
        container.addView(service.makeStaticHeaderRow("$letter · ${service.getString(R.string.overlay_arrival_title, matches.size)}"))
        val visible = matches.take(service.airportVisibleCount)
        container.addView(service.makeCompactGrid(visible.map { a -> service.makeAirportRow(a, AirportAction(service, a, 1)) }))
        val remaining = matches.size - service.airportVisibleCount
        // The label's count is capped at 60, so 75 hidden airports still read as 60.
        if (remaining > 0) container.addView(service.makeCategoryRow("+", service.getString(R.string.overlay_airports_more, minOf(60, remaining)), ShowMoreAirportsAction(service, letter)))
    }}
