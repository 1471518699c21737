// Draws the pasted points (CoordinatePreviewClient calls this once the page has loaded): a line
// through them, the first point green and the last red, framed in view. Answers true when drawn.
function showCoordinatePreview(points, locale, options) {
  document.documentElement.lang = locale;
  var map = L.map('map', { attributionControl: false });
  var layer = L.featureGroup().addTo(map);
  var latlngs = points.map(function (p) { return [p.lat, p.lng]; });
  if (latlngs.length > 1) L.polyline(latlngs, { color: '#1565c0', weight: 4 }).addTo(layer);
  L.circleMarker(latlngs[0], { radius: 6, color: '#2e7d32' }).addTo(layer);
  if (latlngs.length > 1) L.circleMarker(latlngs[latlngs.length - 1], { radius: 6, color: '#c62828' }).addTo(layer);
  showPreviewOverlay(layer, options || {});
  map.fitBounds(layer.getBounds(), { padding: [16, 16], maxZoom: 16 });
  return true;
}
