/*
 * Wraps the contains operator that P_2.k0 returns for Contains.
 */
package com.esri.core.geometry;

/** Esri's OperatorContains. */
public final class L_2 {
	final OperatorContains operator;

	L_2(OperatorContains operator) {
		this.operator = operator;
	}
}
