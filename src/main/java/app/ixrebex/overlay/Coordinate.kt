package app.ixrebex.overlay

/** A point as CoordinateInputParseCallback reads it. */
data class Coordinate(val latitude: Double, val longitude: Double)
