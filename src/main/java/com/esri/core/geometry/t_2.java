package com.esri.core.geometry;

/** An Esri Geometry as the app keeps it (an imported time-zone polygon). */
public final class t_2 {
	final Geometry geometry;

	t_2(Geometry geometry) {
		this.geometry = geometry;
	}
}
