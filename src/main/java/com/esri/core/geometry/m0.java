package com.esri.core.geometry;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import androidx.core.util.Pair;
import androidx.webkit.WebViewAssetLoader;

import java.util.List;

/**
 * One name for three jobs: androidx.webkit's WebViewAssetLoader (new m0(routes), V(url)), Esri's
 * relation test (S), and a park boundary that walking segments must stay inside (new m0(geoJson), U).
 */
public final class m0 {
	static final SpatialReference WGS84 = SpatialReference.create(4326);

	final WebViewAssetLoader loader;
	final Geometry boundary;

	/** Each route is a path such as "/assets/" and the handler serving it on appassets.androidplatform.net. */
	public m0(List<? extends Pair<String, WebViewAssetLoader.PathHandler>> routes) {
		WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
		for (Pair<String, WebViewAssetLoader.PathHandler> route : routes) builder.addPathHandler(route.first, route.second);
		loader = builder.build();
		boundary = null;
	}

	/** The boundary is a GeoJSON Polygon or MultiPolygon in WGS84 longitude/latitude. */
	public m0(String boundary) {
		loader = null;
		this.boundary = OperatorImportFromGeoJson.local().execute(GeoJsonImportFlags.geoJsonImportDefaults,
				Geometry.Type.Unknown, boundary, null).getGeometry();
	}

	/** The response for a request, or null when no route serves it. */
	public WebResourceResponse V(Uri url) {
		return loader.shouldInterceptRequest(url);
	}

	/** Whether the straight segment from one point to the other lies inside the boundary. */
	public boolean U(app.ixrebex.overlay.Point from, app.ixrebex.overlay.Point to) {
		Polyline segment = new Polyline();
		segment.startPath(from.lng, from.lat);
		segment.lineTo(to.lng, to.lat);
		return GeometryEngine.contains(boundary, segment, WGS84);
	}

	/** Esri's relation test; relation 1 is contains, 8 touches (RelationalOperations.Relation). */
	public static boolean S(t_2 geometry, e0_2 point, x0_2 reference, int relation) {
		return RelationalOperations.relate(geometry.geometry, point, reference.reference, relation, null);
	}
}
