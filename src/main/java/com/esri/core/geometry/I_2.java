package com.esri.core.geometry;

/** Esri's Operator.Type, with the operators the app asks the factory for. */
public enum I_2 {
	Contains(Operator.Type.Contains),
	ImportFromGeoJson(Operator.Type.ImportFromGeoJson),
	Touches(Operator.Type.Touches);

	final Operator.Type type;

	I_2(Operator.Type type) {
		this.type = type;
	}
}
