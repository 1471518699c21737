/*
 * Wraps the touches operator that P_2.k0 returns for Touches.
 */
package com.esri.core.geometry;

/** Esri's OperatorTouches. */
public final class W_2 {
	final OperatorTouches operator;

	W_2(OperatorTouches operator) {
		this.operator = operator;
	}
}
