/*
 * A background job that asks the licence relay for points of interest and caches the results. run
 * builds a payload from the group, optional tag, saved time-zone flags, exclusion flag, recent
 * names and position. It posts a copy of that payload, with a count and device fields added, to
 * relayBaseUrl() + "/poi/prefetch" using the owner's quick HTTP client. If the relay URL is empty,
 * a local failure object replaces the response, so nothing is cached.
 */
package app.ixrebex.overlay;

import android.content.Context;

import json.JsonArray;
import json.JsonObject;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import text.StringUtils;
import util.StringFormat;

public final class PoiPrefetchTask implements Runnable {
    public final double lat;

    public final double lng;

    /**
     * lat and lng may be NaN, which means no position is sent.
     */
    public PoiPrefetchTask(LicenseManager owner, String group, String tag, double radius, boolean excludeTw, JsonArray recentNames, double lat, double lng) {
        this.owner = owner;
        this.group = group;
        this.tag = tag;
        this.radius = radius;
        this.excludeTw = excludeTw;
        this.recentNames = recentNames;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final void run() {
        JsonObject payload = new JsonObject();
        payload.put(group, "group");
        if (tag != null) {
            payload.put(tag, "tag");
        }
        Context context = owner.appContext;
        // Time-zone flags come from the settings saved in the owner's app context.
        TimeZoneUtils.addTzFlags(payload, TimeZoneMode.loadSettings(context));
        if (excludeTw) {
            payload.putBoolean("exclude_tw", true);
        }
        // The recent_names key is omitted entirely when the array is empty.
        if (recentNames.values.size() > 0) {
            payload.put(recentNames, "recent_names");
        }
        // Coordinates are sent only when both are numbers; if either is NaN, neither is sent.
        if (!Double.isNaN(lat)) {
            if (!Double.isNaN(lng)) {
                payload.put(lat, "lat");
                payload.put(lng, "lng");
            }
        }
        JsonObject response;
        if (StringUtils.isEmpty(LicenseManager.relayBaseUrl())) {
            response = StringFormat.jsonOf("success", false, "error", "license relay \u672a\u8a2d\u5b9a");
        } else {
            // The copy made through toString keeps count and device fields out of payload itself.
            JsonObject request = new JsonObject(payload.toString());
            request.put(RouteDialogs.coerceInt(8, 1, 10), "count");
            owner.addDeviceFields(request);
            Request.Builder prefetchRequest = new Request.Builder().url(LicenseManager.relayBaseUrl() + "/poi/prefetch")
                    .header("Content-Type", "application/json");
            RequestBody.Companion companion2 = RequestBody.Companion;
            String json = request.toString();
            response = LicenseManager.executeJsonRequest(prefetchRequest.post(companion2.create(json, MediaType.Companion.get("application/json"))).build(),
                    "server poi prefetch", owner.quickHttpClient);
        }
        JsonArray resultsArray = response.optArray("results");
        // Caching needs all three conditions: a results array, success true, and at least one
        // entry.
        if (resultsArray != null && response.optBoolean("success", false) && resultsArray.values.size() > 0) {
            owner.cachePoiBatch(group, tag, lat, resultsArray, 0);
        }
    }

    public final LicenseManager owner;

    public final String group;

    public final String tag;

    public final double radius;

    public final boolean excludeTw;

    public final JsonArray recentNames;
}
