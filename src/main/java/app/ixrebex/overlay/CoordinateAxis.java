/*
 * Tags a CoordinateToken value as belonging to the latitude or the longitude axis.
 */
package app.ixrebex.overlay;

public enum CoordinateAxis {
  LATITUDE,
  LONGITUDE
}
