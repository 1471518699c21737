package com.esri.core.geometry;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.icu.util.ULocale;
import android.location.Location;

import app.ixrebex.overlay.UiLanguageStore;
import execution.ExecutionContext;
import json.JsonObject;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

/** The app's own helpers kept under this name: UI language, text and stream helpers, colours, distances. */
public class J0_2 {
	public J0_2() {
	}

	/** The base context of an activity, in the in-app UI language when one is stored. */
	public static Context J(Context base) {
		String language = UiLanguageStore.INSTANCE.getLanguage(base);
		return language == null ? base : uiContext(base, language);
	}

	/** The context's resources in the in-app UI language (the device's when none is stored). */
	public static Resources C(Context context) {
		// Never context.getResources(): WalkService answers that through this method.
		return uiContext(context, UiLanguageStore.INSTANCE.getLanguage(context)).getResources();
	}

	private static Context uiContext(Context context, String language) {
		Configuration override = new Configuration();
		if (language != null) override.setLocale(Locale.forLanguageTag(language));
		return context.createConfigurationContext(override);
	}

	/** The stored UI language, else the device language when the app has it, else "zh-TW". */
	public static String i(Context context) {
		String language = UiLanguageStore.INSTANCE.getLanguage(context);
		if (language != null) return language;
		language = Locale.getDefault().getLanguage();
		return UiLanguageStore.SUPPORTED_LANGUAGES.contains(language) ? language : "zh-TW";
	}

	/** The name under names whose tag best fits the locale (same language, then script, then region), else "en", else fallback. */
	public static String B(JsonObject json, Locale locale, String fallback) {
		JsonObject names = json.optObject("names");
		if (names == null) return fallback;
		ULocale wanted = ULocale.addLikelySubtags(ULocale.forLocale(locale));
		String best = "en";
		int bestScore = 0;
		for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
			String key = keys.next();
			ULocale tag = ULocale.addLikelySubtags(ULocale.forLanguageTag(key));
			if (!tag.getLanguage().equals(wanted.getLanguage())) continue;
			int score = 1 + (tag.getScript().equals(wanted.getScript()) ? 2 : 0) + (tag.getCountry().equals(wanted.getCountry()) ? 1 : 0);
			if (score > bestScore) {
				best = key;
				bestScore = score;
			}
		}
		String name = names.optString(best, "").trim();
		return name.isEmpty() ? fallback : name;
	}

	/** Distance in metres between two WGS84 coordinates. */
	public static double r(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * Copies in to out, checking cancelled before each chunk, reporting the bytes copied to progress
	 * at each new percent, and failing unless exactly size bytes with the given SHA-256 (hex) arrive.
	 */
	public static void h(InputStream in, FileOutputStream out, long size, String sha256, m1.a_2 cancelled, Function1 progress)
			throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] buffer = new byte[65536];
		long copied = 0, reported = -1;
		for (int read; (read = in.read(buffer)) != -1; ) {
			if (Boolean.TRUE.equals(cancelled.invoke())) throw new InterruptedIOException("Update canceled");
			copied += read;
			if (copied > size) throw new app.ixrebex.overlay.ResourceUpdateException(new Object[0], 2131821263);
			digest.update(buffer, 0, read);
			out.write(buffer, 0, read);
			if (copied * 100 / size != reported) {
				reported = copied * 100 / size;
				progress.invoke(copied);
			}
		}
		if (copied != size || !String.format("%064x", new BigInteger(1, digest.digest())).equalsIgnoreCase(sha256))
			throw new app.ixrebex.overlay.ResourceUpdateException(new Object[0], 2131821263);
	}

	/** Closes after a failure, keeping cause as the primary error (Kotlin's closeFinally). */
	public static void b(Closeable closeable, Throwable cause) {
		CloseableKt.closeFinally(closeable, cause);
	}

	/** The reader's whole text. */
	public static String A(BufferedReader reader) {
		return TextStreamsKt.readText(reader);
	}

	/** Background colour of idle-screen face theme (0 thin clock, 1 seven-segment, 2 terminal, 3 report, 4 dial). */
	public static int a(int theme) {
		switch (theme) {
			case 3:
				return Color.rgb(244, 247, 245);
			case 4:
				return Color.rgb(250, 247, 240);
			default:
				return Color.BLACK;
		}
	}

	/** Text and drawing colour of idle-screen face theme, readable on a(theme). */
	public static int j(int theme) {
		switch (theme) {
			case 2:
				return Color.rgb(51, 255, 102);
			case 3:
				return Color.rgb(34, 47, 43);
			case 4:
				return Color.rgb(34, 34, 34);
			default:
				return Color.WHITE;
		}
	}

	/** Esri's default 2D vertex description (x, y). */
	public static VertexDescription k() {
		return VertexDescriptionDesignerImpl.getDefaultDescriptor2D();
	}

	/** job + dispatcher, as Kotlin's CoroutineContext.plus (SupervisorJob() + Dispatchers.Main.immediate). */
	public static ExecutionContext y(CoroutineContext job, CoroutineContext dispatcher) {
		return new ExecutionContext(job.plus(dispatcher));
	}

	/** Whether the location claim flow owns the location, so the joystick must not move it. */
	public static boolean t() {
		return CompatUtils.isInDebugMode();
	}
}
