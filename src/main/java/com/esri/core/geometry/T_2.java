package com.esri.core.geometry;

import holders.ValueHolder;

/** Esri's OperatorImportFromGeoJson; a(source) imports the GeoJSON geometry its reader stands on. */
public final class T_2 {
	final OperatorImportFromGeoJson operator;

	T_2(OperatorImportFromGeoJson operator) {
		this.operator = operator;
	}

	/** source.value is an Esri JsonReader positioned on the geometry's opening brace. */
	public static Imported a(ValueHolder source) {
		MapGeometry imported = OperatorImportFromGeoJson.local().execute(GeoJsonImportFlags.geoJsonImportDefaults,
				Geometry.Type.Unknown, (JsonReader) source.value, null);
		return new Imported(new t_2(imported.getGeometry()));
	}

	/** Esri's MapGeometry: the imported geometry. */
	public static final class Imported {
		public final t_2 a;

		Imported(t_2 a) {
			this.a = a;
		}
	}
}
