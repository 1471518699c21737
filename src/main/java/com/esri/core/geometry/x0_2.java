package com.esri.core.geometry;

/** An Esri SpatialReference as the app keeps it. */
public final class x0_2 {
	final SpatialReference reference;

	public x0_2(SpatialReference reference) {
		this.reference = reference;
	}
}
