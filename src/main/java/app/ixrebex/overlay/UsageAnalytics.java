/*
 * Keeps per-day usage records in shared preferences and sends them to an analytics endpoint.
 * recordActiveDay and recordBridgeEvent load the stored days under LOCK, update today's entry and
 * save it back, and every load first drops dates chosen against a 35-day cutoff. recordActiveDay
 * starts a background upload when today is not the stored last upload date and no upload is
 * running. uploadUsage sends up to 35 dates, removes those the server accepts and stores today as
 * the last upload date. Turning analytics off wipes the stored days and that date.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UsageAnalytics {

    private static final String PREFS_NAME = "ixrebex_usage_analytics";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_DAYS = "days_json";
    private static final String KEY_LAST_UPLOAD = "last_upload_date";
    private static final String LOG_TAG = "ExampleAppAnalytics";
    public static final MediaType JSON_MEDIA_TYPE = MediaType.Companion.get("application/json");
    /**
     * Static, so it is shared by all instances; every load, change and save of the days string
     * runs under it, so two recorders cannot overwrite each other's updates.
     */
    public static final Object LOCK = new Object();
    /**
     * Static flag that lets only one upload thread start at a time.
     */
    public static final AtomicBoolean UPLOADING = new AtomicBoolean(false);

    public final SharedPreferences prefs;
    public final OkHttpClient httpClient;
    public final LicenseManager host;

    public UsageAnalytics(Context context, LicenseManager host) {
        this.host = host;
        // Only the application context's preferences are kept, not the passed context.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // These timeouts bound how long the upload thread can block inside execute.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A day already stored as pro stays pro; otherwise any plan other than "pro" is written as
     * "free", so "trial" becomes "free".
     */
    public static void setPlan(G1.c_2 record, String currentPlan) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(record.t("plan", ""), "pro")) return;
        record.v(currentPlan.equals("pro") ? "pro" : "free", "plan");
    }

    /**
     * Returns the stored entry for date, or a new one with date, active, the current plan and an
     * empty features entry, placed into days under the date key so that saving days also saves it.
     */
    public final G1.c_2 getOrCreateDay(G1.c_2 days, String date) {
        G1.c_2 record = days.q(date);
        if (record != null) return record;
        record = new G1.c_2();
        record.v(date, "date");
        record.w("active", true);
        record.v(host.currentPlan(), "plan");
        record.v(new G1.c_2(), "features");
        days.v(record, date);
        return record;
    }

    public final void recordActiveDay() {
        // This check skips the lock when disabled; the repeat inside the lock covers a disable
        // committed while this thread waited.
        if (!prefs.getBoolean(KEY_ENABLED, true)) return;
        synchronized (LOCK) {
            if (!prefs.getBoolean(KEY_ENABLED, true)) return;
            G1.c_2 days = loadUsage();
            String date = ActionLimits.formatDate(System.currentTimeMillis());
            G1.c_2 record = getOrCreateDay(days, date);
            record.w("active", true);
            setPlan(record, host.currentPlan());
            saveUsage(days);
        }
        // The days before today go up once a day (last_upload_date); carousel TaskRunnable kind 16
        // clears UPLOADING when the upload ends.
        if (!ActionLimits.formatDate(System.currentTimeMillis()).equals(prefs.getString(KEY_LAST_UPLOAD, null)) && UPLOADING.compareAndSet(false, true)) {
            // compareAndSet comes second in the condition, so it runs only when today is not yet
            // uploaded; otherwise the flag would be set with no thread started.
            new Thread(new app.ixrebex.carousel.TaskRunnable(this, 16), "IxrebexUsageUpload").start();
        }
    }

    /**
     * commit writes synchronously; a failed write is only logged and the caller's in-memory days
     * stay as they are.
     */
    public final void saveUsage(G1.c_2 days) {
        if (!prefs.edit().putString(KEY_DAYS, days.toString()).commit()) {
            Log.e(LOG_TAG, "Unable to persist local usage analytics");
        }
    }

    /**
     * A missing key gives an empty record, and an unreadable stored string is removed so the next
     * load does not fail on it again.
     */
    public final G1.c_2 loadUsage() {
        SharedPreferences prefs = this.prefs;
        String existingJson = prefs.getString(KEY_DAYS, null);
        if (existingJson == null) {
            return new G1.c_2();
        }
        G1.c_2 days;
        try {
            days = new G1.c_2(existingJson);
        } catch (Exception error) {
            Log.e(LOG_TAG, "Discarding corrupt local usage analytics", error);
            prefs.edit().remove(KEY_DAYS).apply();
            return new G1.c_2();
        }
        // The cutoff is formatted with the same formatDate call as the day keys, 35 days before
        // now.
        String cutoff = ActionLimits.formatDate(
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(35L)
        );
        // Keys chosen by MatchPredicate with the cutoff and mode 0 are copied into a list first,
        // so the removals below do not change the key set while it is being walked.
        Iterator expired = kotlin.sequences.SequencesKt.toList(new u1.e_2(u1.h.S(days.k()), true, new MatchPredicate(cutoff, 0))).iterator();
        while (expired.hasNext()) {
            days.A((String) expired.next());
        }
        return days;
    }

    public final void recordBridgeEvent(String path, String method, String responseJson) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(responseJson, "responseJson");
        if (!prefs.getBoolean(KEY_ENABLED, true)) return;
        G1.c_2 response;
        try {
            response = new G1.c_2(responseJson);
        } catch (Exception error) {
            Log.w(LOG_TAG, "Skipping analytics for malformed bridge response", error);
            return;
        }
        // Only responses with success true are counted, and when an allowed key exists it must be
        // true; success true with allowed false is skipped.
        if (!response.m("success", false) || (response.a.containsKey("allowed") && !response.m("allowed", false))) {
            return;
        }

        // A successful license activation marks the current day as pro.
        if (path.equals("license/activate")) {
            synchronized (LOCK) {
                if (!prefs.getBoolean(KEY_ENABLED, true)) return;
                G1.c_2 days = loadUsage();
                String date = ActionLimits.formatDate(System.currentTimeMillis());
                G1.c_2 record = getOrCreateDay(days, date);
                record.w("active", true);
                setPlan(record, "pro");
                saveUsage(days);
            }
            return;
        }

        String actionName = (String) ((Map) FeatureActionMap.FEATURE_ACTIONS).get(path);
        // These fallbacks apply only when the table has no entry; a POST to favorites counts as
        // favorite_saved, and a POST that passes the presets/ and /run checks counts as
        // preset_run.
        if (actionName == null && path.equals("favorites") && method.equalsIgnoreCase("POST")) {
            actionName = "favorite_saved";
        } else if (actionName == null
                && v1.q_2.d0(path, "presets/", false)
                && v1.q_2.U(path, "/run", false)
                && method.equalsIgnoreCase("POST")) {
            actionName = "preset_run";
        }
        // Any other path is not recorded.
        if (actionName == null) return;

        synchronized (LOCK) {
            if (!prefs.getBoolean(KEY_ENABLED, true)) return;
            G1.c_2 days = loadUsage();
            String date = ActionLimits.formatDate(System.currentTimeMillis());
            G1.c_2 record = getOrCreateDay(days, date);
            record.w("active", true);
            setPlan(record, host.currentPlan());

            G1.c_2 features = record.q("features");
            // A day stored without a features entry gets one here before counting.
            if (features == null) {
                features = new G1.c_2();
                record.v(features, "features");
            }
            long count = features.r(actionName, 0L);
            // A negative stored count restarts at 0, so -3 becomes 1 after the increment.
            if (count < 0L) count = 0L;
            count++;

            // The count is capped: a stored 999999 becomes 1000000, and a stored 1000000 stays
            // 1000000.
            if (count > 1_000_000L) count = 1_000_000L;
            features.v(count, actionName);
            saveUsage(days);
        }
    }

    /**
     * Disabling removes the days and the last upload date in the same commit as the flag. The
     * result carries success and the enabled value read back from the preferences.
     */
    public final G1.c_2 setAnalyticsEnabled(boolean enabled) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ENABLED, enabled);
        if (!enabled) {
            editor.remove(KEY_DAYS).remove(KEY_LAST_UPLOAD);
        }

        // If the commit fails, nothing else changes and success is false. It runs under LOCK, and
        // the recorders check enabled again under LOCK, so no day is saved after the wipe.
        boolean committed;
        synchronized (LOCK) {
            committed = editor.commit();
        }
        if (!committed) {
            return A1.u_2.k(
                    "success", false,
                    "error", "無法保存匿名統計設定，請重新啟動 App 後再試。"
            );
        }

        // Enabling records today at once, which may also start an upload.
        if (enabled) recordActiveDay();

        G1.c_2 response = new G1.c_2();
        response.w("success", true);
        response.w("enabled", prefs.getBoolean(KEY_ENABLED, true));
        return response;
    }

    /**
     * Throws on a network failure, unreadable reply or server rejection, leaving local days
     * untouched in those cases.
     */
    public final void uploadUsage() throws IOException {
        String today = ActionLimits.formatDate(System.currentTimeMillis());
        G1.a_2 daysArr;
        synchronized (LOCK) {
            G1.c_2 days = loadUsage();
            // Dates are chosen by MatchPredicate with today and mode 1, then sorted.
            ArrayList eligible = u1.h.V(
                    new u1.e_2(u1.h.S(days.k()), true, new MatchPredicate(today, 1))
            );
            kotlin.collections.CollectionsKt.sort(eligible);

            // Copy the sorted dates, then keep only the most recent 35.
            Iterator iterator = eligible.iterator();
            List sortedDates;
            if (!iterator.hasNext()) {
                sortedDates = b1.t_2.a;
            } else {
                Object first = iterator.next();
                if (!iterator.hasNext()) {
                    sortedDates = T.q_2.N(first);
                } else {
                    ArrayList copy = new ArrayList<>();
                    copy.add(first);
                    while (iterator.hasNext()) {
                        copy.add(iterator.next());
                    }
                    sortedDates = copy;
                }
            }
            int size = sortedDates.size();
            List dates;
            // Only the newest 35 sorted dates are sent; with 40 dates, indexes 5 to 39 are kept.
            if (35 >= size) {
                dates = kotlin.collections.CollectionsKt.toList(sortedDates);
            } else {
                ArrayList lastDates = new ArrayList<>(35);
                // A RandomAccess list is read by index; other lists are walked with an iterator
                // that starts at size - 35.
                if (sortedDates instanceof RandomAccess) {
                    for (int i = size - 35; i < size; i++) {
                        lastDates.add(sortedDates.get(i));
                    }
                } else {
                    Iterator tail = sortedDates.listIterator(size - 35);
                    while (tail.hasNext()) {
                        lastDates.add(tail.next());
                    }
                }
                dates = lastDates;
            }
            // With nothing to send, the last upload date is not written, so the next
            // recordActiveDay tries again.
            if (dates.isEmpty()) return;
            daysArr = new G1.a_2();
            for (Object date : dates) {
                G1.c_2 dayRecord = days.q((String) date);
                // A date with no stored entry is skipped.
                if (dayRecord != null) daysArr.l(dayRecord);
            }
        }

        G1.c_2 requestBody = new G1.c_2();
        requestBody.v("android", "platform");
        requestBody.v("2.0.144", "app_version");
        requestBody.v(Build.MANUFACTURER != null ? Build.MANUFACTURER : "", "manufacturer");
        requestBody.v(Build.MODEL != null ? Build.MODEL : "", "model");
        requestBody.v(Build.VERSION.SDK_INT, "android_sdk");
        requestBody.v(daysArr, "days");
        host.addDeviceFields(requestBody);

        // The system property ixrebex.analytics.url, when set, replaces the default base, and
        // /analytics/daily is appended.
        Request request = new Request.Builder()
                .url(v1.i.B0(kotlin.text.StringsKt.trim(System.getProperty("ixrebex.analytics.url", "https://www.exampleapp.example")).toString(), '/')
                        + "/analytics/daily")
                .header("Content-Type", "application/json")
                .post(RequestBody.Companion.create(requestBody.toString(), JSON_MEDIA_TYPE))
                .build();

        // execute blocks the calling thread; an IOException here is thrown before the try, when no
        // response exists.
        Response response = httpClient.newCall(request).execute();
        
        try {

            String body;
            {
                ResponseBody bodyObj = response.body();
                body = bodyObj != null ? bodyObj.string() : null;
            }

            Object jsonResult;
            // Parse failures are wrapped rather than thrown, so the error raised below can include
            // the HTTP code.
            try {
                jsonResult = new G1.c_2(body == null ? "" : body);
            } catch (Throwable throwable) {
                jsonResult = new a1.e_2(throwable);
            }
            Throwable parseError = a1.f_2.b(jsonResult);
            if (parseError != null) {
                throw new IllegalStateException(
                        "Analytics server returned invalid JSON (HTTP " + response.code() + ")",
                        parseError
                );
            }

            G1.c_2 result = (G1.c_2) jsonResult;
            // A non-2xx status or success false both fail; the server's error text is used when
            // present, otherwise a message with the HTTP code.
            if (!response.isSuccessful() || !result.m("success", false)) {
                String serverError = result.t("error", "");
                throw new IllegalStateException(
                        serverError == null || v1.q_2.X(serverError)
                                ? "Analytics upload failed with HTTP " + response.code()
                                : serverError
                );
            }

            // Only dates the server lists are removed, and the rest stay for a later upload; with
            // no list, nothing is removed but today is still stored as the last upload date.
            G1.a_2 acceptedDates = result.p("accepted_dates");
            if (acceptedDates == null) acceptedDates = new G1.a_2();

            synchronized (LOCK) {
                // Days are reloaded under the lock instead of reusing the earlier copy, so events
                // recorded during the request are kept.
                G1.c_2 days = loadUsage();
                for (int i = 0; i < acceptedDates.a.size(); i++) {
                    String date = acceptedDates.j(i);
                    if (date != null && !v1.q_2.X(date)) {
                        days.A(date);
                    }
                }
                saveUsage(days);
                if (!prefs.edit().putString(KEY_LAST_UPLOAD, today).commit()) {
                    Log.e(LOG_TAG, "Usage upload succeeded but completion date could not be saved");
                }
            }
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                com.esri.core.geometry.J0_2.b(response, error);
            }
        }
        // The response is closed here on the success path.
        response.close();
    }
}
