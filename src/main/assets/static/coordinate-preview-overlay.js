// Draws what the options add over the points: a special walk's area boundary, rings of [lat, lng].
function showPreviewOverlay(layer, options) {
  var boundary = options.boundary;
  if (!boundary || !boundary.outer) return;
  L.polygon([boundary.outer].concat(boundary.holes || []), { className: 'preview-boundary', color: '#6a1b9a', weight: 2, fillOpacity: 0.08 }).addTo(layer);
}
