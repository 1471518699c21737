/*
 * Turns app-level requests into calls on the IxrebexBridge. Each action builds a JSON body from
 * its parameters and defaults, sends it to a named endpoint with doApi, parses the reply and maps
 * it through the three static helpers into one shape: success and message, plus detail on success,
 * or error and selected reply fields on failure. generateEventRoute chains two calls, generating a
 * route and then starting a walk on its points. jumpToFavorite reads its target from stored
 * preferences first, and walkControl acts on the current walk engine and WalkService instead of
 * the bridge.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.Intent;

import app.ixrebex.IxrebexBridge;
import app.ixrebex.WalkService;

import java.util.TimeZone;

import json.JsonArray;
import json.JsonObject;
import kotlin.jvm.internal.Intrinsics;
import util.StringFormat;

public final class IxrebexApi {

    public final IxrebexBridge bridge;
    public final Context context;

    public IxrebexApi(Context context, IxrebexBridge bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    /** Roll random location. */
    public JsonObject rollDice(JsonObject params) {
        JsonObject j = new JsonObject();
        // JsonObject.put takes the value first and the key second throughout this class; group
        // defaults to postcard.
        j.put(params.optString("group", "postcard"), "group");
        String tagStr = params.optString("tag", "");
        // When v1.q_2.X reports true for the tag, no tag key is sent.
        String tag = v1.q_2.X(tagStr) ? null : tagStr;
        if (tag != null) j.put(tag, "tag");
        if (params.optBoolean("same_tz", false)) {
            int offsetMs = TimeZone.getDefault().getRawOffset();
            // getRawOffset is in milliseconds and ignores daylight saving, so 28800000 becomes 8.0
            // and 19800000 becomes 5.5 hours.
            j.put(offsetMs / 3600000.0, "tz");
        }
        String raw = bridge.doApi("dice/roll", j.toString());
        JsonObject r = new JsonObject(raw);
        if (r.optBoolean("success", false)) {
            JsonObject lo = r.optJsonObject("poi");
            // Without a poi object, city becomes ? and name becomes empty; a poi that lacks city
            // gives an empty city, not ?.
            String city = (lo != null ? lo.optString("city", "") : null);
            if (city == null) city = "?";
            String name = (lo != null ? lo.optString("name", "") : null);
            if (name == null) name = "";
            return successResponse(r, "\uD83C\uDFB2 " + city + " \u00B7 " + name);
        }
        return errorWithFields(r, "骰子失敗");
    }

    /** Generate an event route and start walking it. */
    public JsonObject generateEventRoute(JsonObject p) {
        JsonObject gp = new JsonObject();
        gp.put(p.optString("city", "taipei"), "city");
        // optInt takes the default first: 60 minutes when duration_min is absent.
        gp.put(p.optInt(60, "duration_min"), "duration_min");
        gp.put(p.optDouble("speed", 5.0), "speed");
        gp.putBoolean("loop", p.optBoolean("loop", true));
        String genRaw = bridge.doApi("event-route/generate", gp.toString());
        JsonObject gen = new JsonObject(genRaw);
        if (!gen.optBoolean("success", false))
            return errorWithFields(gen, "活動路線產生失敗");

        JsonArray gpts = gen.optJsonArray("points");
        // A successful generation without a points array stops here, before any walk/start call.
        if (gpts == null) return errorResponse("無點");

        JsonObject wp = new JsonObject();
        wp.put(gpts, "points");
        wp.put(p.optDouble("speed", 5.0), "speed");
        // The walker is always told not to loop, and the caller's loop choice reaches only the
        // generator; speed is sent again so both calls use the same value.
        wp.putBoolean("loop", false);
        String walkRaw = bridge.doApi("walk/start", wp.toString());
        JsonObject wk = new JsonObject(walkRaw);
        if (wk.optBoolean("success", false)) {
            String name = gen.optString("name", "");
            long dist = gen.optLong("total_distance_m", 0L);
            double dur = gen.optDouble("duration_est_min", Double.NaN);
            // dist / 1000 is integer division, so 2750 m shows as 2km.
            String msg = "\uD83C\uDF89 " + name + "（" + (dist / 1000) + "km · " + dur + "min）";
            // The generation reply, not the walk reply, becomes the detail.
            return successResponse(gen, msg);
        }
        return errorWithFields(wk, "散步啟動失敗");
    }

    /** Start city walk. */
    public JsonObject startCityWalk(JsonObject p) {
        String city = p.optString("city", "taipei");
        double speed = p.optDouble("speed", 5.0);
        JsonObject j = new JsonObject();
        j.put(city, "city");
        j.put(speed, "speed");
        String raw = bridge.doApi("citywalk/start", j.toString());
        JsonObject r = new JsonObject(raw);
        if (r.optBoolean("success", false)) {
            String outCity = r.optString("city", "");
            return successResponse(r, "\uD83D\uDEB6 " + outCity + " 散步啟動");
        }
        return errorWithFields(r, "散步失敗");
    }

    /** Jump to saved favorite. */
    public JsonObject jumpToFavorite(JsonObject p) {
        int idx = p.optInt(-1, "index");
        // A missing index falls to the -1 default and is rejected here.
        if (idx < 0) return errorResponse("需要 favorite index");
        android.content.Context ctx = context.getApplicationContext();
        android.content.SharedPreferences prefs = ctx.getSharedPreferences("ixrebex_favorites", 0);
        String raw = prefs.getString("favorites_v1", "[]");
        JsonArray arr;
        try {
            arr = new JsonArray(raw != null ? raw : "[]");
        } catch (Throwable e) {
            arr = new JsonArray();
        }
        if (idx >= arr.list.size()) return errorResponse("收藏索引超出範圍：" + idx);
        JsonObject fav = arr.getJsonObject(idx);
        double lat = fav.optDouble("lat", Double.NaN);
        double lng = fav.optDouble("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return errorResponse("該收藏格式錯誤");
        String label = fav.optString("label", "");
        // Falls back to name, and then to ?, when v1.q_2.X reports true for label.
        if (v1.q_2.X(label)) label = fav.optString("name", "?");
        JsonObject j = new JsonObject();
        j.put(lat, "lat"); j.put(lng, "lng");
        String raw2 = bridge.doApi("jump_to", j.toString());
        JsonObject r = new JsonObject(raw2);
        if (r.optBoolean("success", false))
            return successResponse(r, "⭐ " + label);
        return errorWithFields(r, "mock 寫入失敗");
    }

    /** Teleport to lat/lng. */
    public JsonObject jumpToCoordinates(JsonObject p) {
        double lat = p.optDouble("lat", Double.NaN);
        double lng = p.optDouble("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return errorResponse("需要 lat/lng");
        JsonObject j = new JsonObject();
        j.put(lat, "lat"); j.put(lng, "lng");
        String raw = bridge.doApi("jump_to", j.toString());
        JsonObject r = new JsonObject(raw);
        if (r.optBoolean("success", false)) {
            // Five decimals in the default locale, so for example 25.0339641 becomes 25.03396.
            String msg = "🎯 傳送 "
                + String.format("%.5f", new Object[]{Double.valueOf(lat)}) + ", "
                + String.format("%.5f", new Object[]{Double.valueOf(lng)});
            return successResponse(r, msg);
        }
        return errorWithFields(r, "傳送失敗");
    }

    /** Control walk. */
    public JsonObject walkControl(JsonObject p) {
        // The engine is read once, before the action is chosen; every branch except stop needs it.
        WalkEngine engine = WalkControl.currentEngine();
        String action = p.optString("action", "");
        if (action == null) return errorResponse("unknown walk_control action");
        switch (action) {
            case "pause": {
                if (engine == null) return errorResponse("目前沒在散步");
                WalkControl.setPaused(true);
                return successResponse(null, "⏸ 已暫停");
            }
            case "toggle_pause": {
                if (engine == null) return errorResponse("目前沒在散步");
                Boolean nowPaused = WalkControl.setPaused(!engine.paused);
                // A null from setPaused is treated the same as having no walk.
                if (nowPaused == null) return errorResponse("目前沒在散步");
                return successResponse(null, nowPaused.booleanValue() ? "⏸ 已暫停" : "▶ 已繼續");
            }
            case "resume": {
                if (engine == null) return errorResponse("目前沒在散步");
                // Still paused after asking to resume: the walk is not ready yet
                if (Intrinsics.areEqual(WalkControl.setPaused(false), Boolean.TRUE))
                    return errorResponse("散步啟動或原生定位恢復尚未完成");
                return successResponse(null, "▶ 已繼續");
            }
            case "reverse": {
                if (engine == null) return errorResponse("目前沒在散步");
                boolean newRev = engine.toggleReverse();
                return successResponse(null, newRev ? "↩ 反向" : "▶ 正向");
            }
            case "stop": {
                // stop sends the STOP action to WalkService without checking for an engine, so it
                // reports success even when no walk is running.
                Intent stopIntent = new Intent(context, WalkService.class);
                stopIntent.setAction("app.ixrebex.walk.STOP");
                context.startService(stopIntent);
                return successResponse(null, "⏹ 已停止");
            }
            default:
                return errorResponse("unknown walk_control action");
        }
    }

    public static JsonObject successResponse(JsonObject result, String msg) {
        JsonObject j = StringFormat.jsonOf("success", true, "message", msg);
        // detail is added only for a non-null result; walkControl always passes null.
        if (result != null) j.put(result, "detail");
        return j;
    }

    public static JsonObject errorResponse(String msg) {
        JsonObject j = StringFormat.jsonOf("success", false, "message", msg);
        // The same text is stored under both message and error.
        j.put(msg, "error");
        return j;
    }

    public static JsonObject errorWithFields(JsonObject r, String payload) {
        String payloadText = r.optString("error", payload);
        // The reply's error text is used unless v1.q_2.X reports true for it, in which case
        // payload is used. Of the four listed keys, only those present in the reply are copied,
        // and they are copied unchanged.
        JsonObject j = errorResponse(!v1.q_2.X(payloadText) ? payloadText : payload);
        String[] keys = {"code", "feature", "trial", "trial_usage"};
        for (String k : keys) {
            if (r.map.containsKey(k)) {
                j.put(r.get(k), k);
            }
        }
        return j;
    }
}
