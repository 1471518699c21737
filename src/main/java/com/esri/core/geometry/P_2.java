package com.esri.core.geometry;

/** Esri's OperatorFactoryLocal.getOperator, handing back the operator under the app's name for it. */
public final class P_2 {
	private P_2() {
	}

	public static Object k0(I_2 type) {
		Operator operator = OperatorFactoryLocal.getInstance().getOperator(type.type);
		switch (type) {
			case Contains:
				return new L_2((OperatorContains) operator);
			case Touches:
				return new W_2((OperatorTouches) operator);
			default:
				return new T_2((OperatorImportFromGeoJson) operator);
		}
	}
}
