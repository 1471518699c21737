package app.ixrebex.overlay

/** What CoordinateParser found: the points, how many pairs were invalid, and whether it stopped at the 20,000-point cap. */
data class ParseResult(val invalidCount: Int, val points: List<LatLng>, val truncated: Boolean)
