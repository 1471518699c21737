package com.esri.core.geometry;

/** Esri's Point, set up the app's way: a vertex description in a, then x(x, y). */
public final class e0_2 extends Point {
	public VertexDescription a;

	/** The int is the shape tag the app passes; every e0_2 is a point. */
	public e0_2(int shape) {
	}

	public void x(double x, double y) {
		assignVertexDescription(a);
		setXY(x, y);
	}
}
