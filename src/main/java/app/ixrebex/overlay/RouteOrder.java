/*
 * Ordering choice carried by Candidate: automatic, latitude first, or longitude first.
 */
package app.ixrebex.overlay;

public enum RouteOrder {
  AUTO,
  LAT_LNG,
  LNG_LAT
}
