package com.esri.core.geometry;

import android.content.Context;
import android.content.res.Resources;

import app.ixrebex.overlay.RouteFlowService;
import json.JsonObject;

import java.io.BufferedReader;
import java.util.Locale;

/** The app's helpers under a second name; each hands on to J0_2 or reads the state it names. */
public final class CompatUtils {
	private CompatUtils() {
	}

	/** The context's resources in the in-app UI language. */
	public static Resources localizedResources(Context context) {
		return J0_2.C(context);
	}

	/** The localized name under json's names, else fallback (see J0_2.B). */
	public static String getLocalizedName(JsonObject json, Locale locale, String fallback) {
		return J0_2.B(json, locale, fallback);
	}

	/** The reader's whole text. */
	public static String readText(BufferedReader reader) {
		return J0_2.A(reader);
	}

	/** Whether the claim-assist location flow is in an active phase and so owns the location. */
	public static boolean isInDebugMode() {
		return RouteFlowService.status.isActive();
	}
}
