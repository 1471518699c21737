/*
 * Tracks whether the app holds a paid license and how much free-trial use is left, using one
 * lazily opened SharedPreferences store and a relay server reached over OkHttp. Paid state rests
 * on a stored key plus instance id. hasValidLicense trusts it for a day after the last validation,
 * then revalidates, keeps it through retryable failures for up to 72 hours, and otherwise clears
 * it. Feature checks for unpaid users either spend relay-issued ticket packs cached locally, or,
 * when the relay URL is blank, count daily uses against local limit tables. Most outcomes come
 * back as JsonObject maps with allowed, success, code and error fields rather than as exceptions.
 * Separate static locks guard license state, trial counters, ticket packs, the fallback device id
 * and the POI cache.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.esri.core.geometry.J0_2;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import core.Failure;
import core.LazyHolder;
import collections.ArrayUtils;
import collections.ByteUtils;
import collections.CollectionHelpers;
import collections.ListUtils;
import collections.MapUtils;
import builders.PartsBuilder;
import json.JsonArray;
import json.JsonObject;
import format.StringFormat;
import lists.CollectionUtils;
import kotlin.text.Charsets;
import text.CompiledRegex;
import text.StringsKt;
import text.StringUtils;
import intrinsics.Intrinsics;

public final class LicenseManager
{
	/**
	 * The full trial lasts 7 days, so the window below is 7 × 86,400,000 = 604,800,000 ms from
	 * trial_started_at.
	 */
	private static final long TRIAL_DAYS = 7L;
	private static final long FULL_TRIAL_WINDOW_MS = TRIAL_DAYS * 24L * 60L * 60L * 1000L;
	/**
	 * The full-trial daily limits per feature. Once the local trial has expired, POST_TRIAL_LIMITS
	 * replaces this table. A feature counts as known only if it is a key in at least one of the
	 * two tables.
	 */
	private static final Map<String, Integer> FEATURE_LIMITS = (Map<String, Integer>) ActionLimits.primaryLimits;
	private static final Map<String, Integer> POST_TRIAL_LIMITS = (Map<String, Integer>) ActionLimits.secondaryLimits;
	/**
	 * Read as the pack size requested from the relay for each feature, with 1 when a feature is
	 * absent. Its keys are also the features whose ticket state ensureQuotaTicketDate resets each
	 * day.
	 */
	private static final Map<String, Integer> REMOTE_COOLDOWNS = (Map<String, Integer>) ActionLimits.tertiaryLimits;
	/**
	 * A successful validation is trusted without a network call for 24 hours.
	 */
	public static final long VALIDATION_INTERVAL_MS = 24L * 60L * 60L * 1000L;
	/**
	 * After a retryable validation failure, the license still counts as valid while the last good
	 * validation is at most 72 hours old.
	 */
	public static final long OFFLINE_GRACE_MS = 72L * 60L * 60L * 1000L;
	private static final long POI_CACHE_MAX_AGE_MS = 24L * 60L * 60L * 1000L;
	public static final long SHORT_CACHE_MS = 6L * 60L * 60L * 1000L;
	private static final Pattern LICENSE_KEY_PATTERN = Pattern.compile("^PF-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$");
	/**
	 * Matches exactly 64 lowercase hex characters. validateUpdateResponse lowercases the hash
	 * before testing it.
	 */
	public static final CompiledRegex SHA256_PATTERN = new CompiledRegex("^[0-9a-f]{64}$");
	/**
	 * Matches two to four dot-separated numeric groups. For example, "2.0.144" matches, while "2"
	 * and "2.0.1.4.5" do not.
	 */
	public static final CompiledRegex VERSION_PATTERN = new CompiledRegex("^[0-9]+(?:\\.[0-9]+){1,3}$");
	/**
	 * These locks are static, so two LicenseManager instances still serialize on the same state.
	 * Java monitors are reentrant, which lets a method holding one lock call another method that
	 * takes it again.
	 */
	public static final Object TRIAL_USAGE_LOCK = new Object();
	public static final Object TRIAL_QUOTA_LOCK = new Object();
	public static final Object LICENSE_LOCK = new Object();
	public static final Object FALLBACK_ID_LOCK = new Object();
	public static final Object POI_CACHE_LOCK = new Object();

	/**
	 * Each feature gets its own preference keys, built by appending the feature name to a fixed
	 * prefix.
	 */
	public static String quotaTicketKey(String feature)
	{
		return "quota_ticket_" + feature;
	}

	public static String trialUsageKey(String feature)
	{
		return "trial_usage_" + feature;
	}

	public static String quotaServerRemainingKey(String feature)
	{
		return "quota_server_remaining_" + feature;
	}

	/**
	 * Reports a trial refusal while success stays true, so callers can tell a quota limit from a
	 * failed request. A null trial is written as JSON_NULL, which keeps the field present.
	 */
	public static JsonObject trialLimitedResult(JsonObject trial, String code, String error)
	{
		JsonObject result = new JsonObject();
		result.putBoolean("success", true);
		result.putBoolean("allowed", false);
		result.putBoolean("paid", false);
		result.putBoolean("trial_limited", true);
		// JsonObject.put takes the value first and the key second, here and throughout the file.
		result.put(0, "remaining_seconds");
		result.put(code, "code");
		result.put(error, "error");
		result.put(trial == null ? JsonObject.JSON_NULL : trial, "trial");

		return result;
	}

	/**
	 * Returned whenever a SharedPreferences commit fails, so a use is not granted unless its
	 * counter was actually recorded.
	 */
	public static JsonObject storageFailureResult(String feature)
	{
		JsonObject result = new JsonObject();
		result.putBoolean("success", false);
		result.putBoolean("allowed", false);
		result.put(feature, "feature");
		result.put("quota_storage_failed", "code");
		result.put("無法安全記錄免費額度，請重新啟動 App 後再試。", "error");

		return result;
	}

	public static JsonObject reviewAccessUnavailable(String feature)
	{
		JsonObject result = StringFormat.jsonOf("success", false, "code", "review_access_unavailable");
		result.put("此入口只供 Google Play 審查版本使用", "error");

		return result;
	}

	/**
	 * Used by both activation and validation when the relay approves a key but the resolved
	 * entitlement is not valid at the current time.
	 */
	public static JsonObject expiredLicenseResult()
	{
		JsonObject result = new JsonObject();
		result.putBoolean("success", false);
		result.putBoolean("valid", false);
		result.putBoolean("retryable", false);
		result.put("license_expired_or_invalid_expiry", "code");
		result.put("授權已到期或到期資料不完整，請重新啟用有效序號或聯絡客服。", "error");

		return result;
	}

	/**
	 * Gives the display name for each known feature id. Any other id is returned unchanged.
	 */
	public static String localizeFeatureName(String feature)
	{
		switch( feature ) {
			case "pippi_time":
				return "皮皮回家";

			case "manual_batch":
				return "手動批量匯入座標";

			case "teleport":
				return "傳送";

			case "citywalk":
				return "城市散步";

			case "dice":
				return "骰子";

			default:
				return feature;
		}
	}

	public final Context appContext;
	/**
	 * Wraps the lookup so that the preferences file is opened on the first preferences() call
	 * rather than in the constructor.
	 */
	public final LazyHolder<SharedPreferences> preferencesSupplier;
	public final OkHttpClient httpClient;
	public final OkHttpClient quickHttpClient;
	public final OkHttpClient licenseHttpClient;

	/**
	 * Keeps the application context, not the caller's context, so the manager can outlive an
	 * Activity.
	 */
	public LicenseManager(Context context)
	{
		Intrinsics.checkParam(context, "context");;
		appContext = context.getApplicationContext();
		preferencesSupplier = new LazyHolder<>(new LicensePrefsProvider(this));
		httpClient = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
		// A client with short limits (3 s connect, 4 s read) for trial status and update checks,
		// so those fail fast when the network is slow.
		quickHttpClient = httpClient.newBuilder().connectTimeout(3L, TimeUnit.SECONDS).readTimeout(4L, TimeUnit.SECONDS).build();
		// Adds a 30 s cap on the whole call and turns off retry after a connection failure.
		licenseHttpClient = httpClient.newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).callTimeout(30L, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
	}

	public final SharedPreferences preferences()
	{
		return (SharedPreferences) preferencesSupplier.get();
	}

	/**
	 * A setting the page asks for, read from the store that keeps it; null for a key no store
	 * holds.
	 */
	public final Object getSettingValue(String key)
	{
		switch( key ) {
			case "theme":
				return UiTheme.loadSavedTheme(appContext);

			case "language":
				return UiLanguageStore.INSTANCE.getLanguage(appContext);

			case "allow_yesterday":
				// Each of these cases loads the full TimeZoneMode settings again and returns one
				// flag from them.
				return TimeZoneMode.loadSettings(appContext).allowYesterday;

			case "allow_tomorrow":
				return TimeZoneMode.loadSettings(appContext).allowTomorrow;

			case "allow_near_midnight":
				return TimeZoneMode.loadSettings(appContext).allowNearMidnight;

			case "analytics_enabled":
				// UsageAnalytics' switch, on until turned off.
				return appContext.getSharedPreferences("ixrebex_usage_analytics", Context.MODE_PRIVATE).getBoolean("enabled", true);

			case "overlay_effect":
				return OverlayEffects.load(appContext);

			default:
				return null;
		}
	}

	public static String relayBaseUrl()
	{
		// The URL comes from a system property, trimmed, with trailing slashes removed so that
		// paths such as "/trial" join with a single slash. It is blank only when the property is
		// set to blank, and callers take that as the signal for local-only trial mode.
		return StringsKt.trimEnd(StringsKt.trim(System.getProperty("ixrebex.relay.url", "https://www.skyhop.example")).toString(), '/');
	}

	/**
	 * When startIfAllowed is true, the relay is asked to start the trial as part of the status
	 * query.
	 */
	public final JsonObject fetchTrialStatus(boolean startIfAllowed)
	{
		JsonObject payload = new JsonObject();
		addDeviceFields(payload);
		if( startIfAllowed ) {
			payload.putBoolean("start_trial", true);
		}

		Request request = new Request.Builder().url(relayBaseUrl() + "/trial/status").header("Content-Type", "application/json").post(RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"))).build();

		return executeJsonRequest(request, "trial status", quickHttpClient);
	}

	public final JsonObject requestQuotaIssue(int amount, String feature)
	{
		JsonObject payload = new JsonObject();
		payload.put(feature, "feature");
		int maxAmount = Intrinsics.areEqual(feature, "pippi_time") ? 60 : 10;
		// The count goes through RouteDialogs.coerceInt with a lower bound of 1. The upper bound is
		// 60 for pippi_time and 10 for every other feature.
		payload.put(RouteDialogs.coerceInt(amount, 1, maxAmount), "count");
		addDeviceFields(payload);

		Request request = new Request.Builder().url(relayBaseUrl() + "/quota/issue").header("Content-Type", "application/json").post(RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"))).build();

		JsonObject response = executeJsonRequest(request, "quota issue", httpClient);

		// When the relay cannot be reached or returns a non-JSON error, this falls back to the
		// plain trial endpoint with consume set to true. That call is then the one that records
		// the use.
		if( !response.optBoolean("allowed", false) && Intrinsics.areEqual(response.optString("code", ""), "request_failed") ) {
			return checkTrialQuota(feature, true);
		}

		return response;
	}

	public final JsonObject checkTrialQuota(String feature, boolean consume)
	{
		JsonObject payload = new JsonObject();
		payload.put(feature, "feature");
		payload.putBoolean("consume", consume);
		addDeviceFields(payload);

		Request request = new Request.Builder().url(relayBaseUrl() + "/trial").header("Content-Type", "application/json").post(RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"))).build();

		return executeJsonRequest(request, "trial check", httpClient);
	}

	/**
	 * Never throws: every outcome becomes a JsonObject. A 2xx body is returned as parsed. A
	 * non-2xx JSON body is returned with defaults added for success, allowed and retryable. A
	 * non-JSON error body, a network IOException, or any other failure (such as a 2xx body that
	 * does not parse) becomes an allowed=false result with code request_failed.
	 */
	public static JsonObject executeJsonRequest(Request request, String label, OkHttpClient trustedHttpClient)
	{
		try {
			Response response = trustedHttpClient.newCall(request).execute();
			Throwable failure = null;

			try {
				String responseText;
				ResponseBody body = response.body();
				// The body is read before the status is checked, so error responses can still
				// supply their JSON fields.
				if( body == null || (responseText = body.string()) == null ) {
					responseText = "";
				}

				if( response.isSuccessful() ) {
					return new JsonObject(responseText);
				} else {
					Log.w("SkyhopLicense", label + " HTTP " + response.code());

					JsonObject result;
					try {
						result = new JsonObject(responseText);
						HashMap fields = result.map;
						if( !fields.containsKey("success") ) {
							result.putBoolean("success", false);
						}
						if( !fields.containsKey("allowed") ) {
							result.putBoolean("allowed", false);
						}
						if( !fields.containsKey("retryable") ) {
							// Only HTTP 429 and 5xx responses are marked retryable. For example, a
							// 403 is not retryable and a 503 is.
							boolean retryable = response.code() == 429 || response.code() >= 500;
							result.putBoolean("retryable", retryable);
						}
					} catch (Throwable parseError) {
						result = new JsonObject();
						result.putBoolean("success", false);
						result.putBoolean("allowed", false);
						result.put("request_failed", "code");
						result.put("需要網路確認資格，請稍後重試。", "error");
					}

					return result;
				}
			} catch (Throwable tr) {
				failure = tr;
				throw tr;
			} finally {
				// On the normal path the response is closed here. When the body handling threw,
				// the response goes to J0_2.b together with that throwable instead.
				if( failure == null ) {
					response.close();
				} else {
					J0_2.b(response, failure);
				}
			}
		} catch (IOException e) {
			// This result has no success key, unlike the non-2xx path.
			Log.w("SkyhopLicense", label + " network failed", e);
			JsonObject networkFailure = new JsonObject();
			networkFailure.putBoolean("allowed", false);
			networkFailure.put("request_failed", "code");
			networkFailure.put("需要網路確認資格，請確認連線後重試。", "error");
			return networkFailure;
		} catch (Throwable tr) {
			Log.e("SkyhopLicense", label + " failed", tr);
			JsonObject requestFailure = new JsonObject();
			requestFailure.putBoolean("allowed", false);
			requestFailure.put("request_failed", "code");
			requestFailure.put("資格檢查失敗，請稍後重試。", "error");
			return requestFailure;
		}
	}

	/**
	 * Every relay request carries the device id, the platform, the hard-coded app version and,
	 * when stored, the license key under both "key" and "license_key", plus the instance id.
	 */
	public final void addDeviceFields(JsonObject payload)
	{
		payload.put(deviceId(), "device_id");
		payload.put("android", "platform");
		payload.put("2.0.144", "app_version");
		String licenseKey = preferences().getString("license_key", (String) null);
		if( licenseKey != null ) {
			payload.put(licenseKey, "key");
			payload.put(licenseKey, "license_key");
		}

		String instanceId = preferences().getString("instance_id", (String) null);
		if( instanceId != null ) {
			payload.put(instanceId, "instance_id");
		}
	}

	/**
	 * Prefers the system ANDROID_ID. A missing or blank id, or the one rejected constant, switches
	 * to a random UUID kept in preferences.
	 */
	public final String deviceId()
	{
		String id = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
		String stable = id != null ? StringsKt.trim(id).toString() : null;
		if( stable != null && !StringUtils.isBlank(stable) && !Intrinsics.areEqual(stable, "9774d56d682e549c") ) {
			return stable;
		} else {
			// The preference is read again inside the lock, so two threads that both miss still
			// end up with the same stored UUID.
			synchronized (FALLBACK_ID_LOCK) {
				String fallback = preferences().getString("fallback_device_id", (String) null);
				String trimmed = fallback != null ? StringsKt.trim(fallback).toString() : null;
				if( trimmed != null && !StringUtils.isBlank(trimmed) ) {
					return trimmed;
				} else {
					String created = UUID.randomUUID().toString();
					// Uses commit rather than apply so that an id is returned only after it is
					// saved. A failed save throws IllegalStateException instead of handing out an
					// id that would change on the next call.
					if( !preferences().edit().putString("fallback_device_id", created).commit() ) {
						throw new IllegalStateException("無法保存裝置識別碼，請重新啟動 App 後再試。");
					} else {
						return created;
					}
				}
			}
		}
	}

	/**
	 * An absent value and a stored null both fall back to the default provider name.
	 */
	public final String provider()
	{
		String stored = preferences().getString("provider", "creem");
		return stored == null ? "creem" : stored;
	}

	/**
	 * Daily counters are reset when the date changes or when the trial phase changes. Passing from
	 * full trial to limited free on the same day therefore also starts the counts from zero.
	 */
	public final void ensureTrialUsageDate()
	{
		String today = ActionLimits.formatDate(System.currentTimeMillis());
		String phase = localTrialStatus().optBoolean("is_expired", false) ? "limited_free" : "full_trial";
		if( !Intrinsics.areEqual(preferences().getString("trial_usage_date", ""), today) || !Intrinsics.areEqual(preferences().getString("trial_usage_phase", ""), phase) ) {
			SharedPreferences.Editor editor = preferences().edit().putString("trial_usage_date", today).putString("trial_usage_phase", phase);
			Set<String> trialFeatures = FEATURE_LIMITS.keySet();
			Collection<String> postTrialFeatures = POST_TRIAL_LIMITS.keySet();
			// The keys of both limit tables are merged into one set, so each feature appears once
			// even when it has limits in both phases.
			LinkedHashSet<String> allFeatures = new LinkedHashSet<>(MapUtils.mapCapacity(trialFeatures.size() + postTrialFeatures.size()));
			allFeatures.addAll(trialFeatures);
			CollectionHelpers.addAll(postTrialFeatures, allFeatures);
			Iterator iterator = allFeatures.iterator();

			while (iterator.hasNext()) {
				String feature = (String) iterator.next();
				// Both the local use counter and the cached ticket count are zeroed for every
				// feature in either table.
				editor.putInt(trialUsageKey(feature), 0);
				editor.putInt(quotaTicketKey(feature), 0);
			}

			// Uses apply, so the reset is written asynchronously and a failure to save is not
			// reported.
			editor.apply();
		}
	}

	/**
	 * Returns true right away when the stored date is today. Otherwise it clears ticket count,
	 * ticket expiry and cached server remainder for each pack feature, and returns whether that
	 * commit succeeded.
	 */
	public final boolean ensureQuotaTicketDate()
	{
		String today = ActionLimits.formatDate(System.currentTimeMillis());
		if( Intrinsics.areEqual(preferences().getString("quota_ticket_date", ""), today) ) {
			return true;
		} else {
			SharedPreferences.Editor editor = preferences().edit().putString("quota_ticket_date", today);
			Iterator iterator = REMOTE_COOLDOWNS.keySet().iterator();

			while (iterator.hasNext()) {
				String feature = (String) iterator.next();
				editor.putInt(quotaTicketKey(feature), 0);
				editor.remove("quota_ticket_expires_at_" + feature);
				editor.remove(quotaServerRemainingKey(feature));
			}

			return editor.commit();
		}
	}

	/**
	 * Calculated purely from the device clock. The first call ever stamps trial_started_at with
	 * the current time, which starts the 7-day window.
	 */
	public final JsonObject localTrialStatus()
	{
		long now = System.currentTimeMillis();
		long start = preferences().getLong("trial_started_at", 0L);
		if( start <= 0L ) {
			preferences().edit().putLong("trial_started_at", now).apply();
			start = now;
		}

		long fullEnd = start + FULL_TRIAL_WINDOW_MS;
		long fullRemaining = fullEnd - now;

		if( fullRemaining < 0 ) {
			fullRemaining = 0;
		}

		// Rounds up to whole days. For example, 1.5 days left is 129,600,000 ms, and (129,600,000
		// + 86,399,999) / 86,400,000 = 2, so it reports 2. Exactly 0 ms left reports 0.
		int daysLeft = (int) (fullRemaining == 0 ? 0 : ((fullRemaining + (long) TimeUnit.DAYS.toMillis(1L) - 1L) / (long) TimeUnit.DAYS.toMillis(1L)));
		JsonObject result = new JsonObject();
		result.putBoolean("is_trial", true);
		result.put(start, "start_at");
		result.put(fullEnd, "expire_at");
		result.put(daysLeft, "remaining_days");
		// is_expired and full_trial_active are exact opposites, and the phase string follows the
		// same comparison.
		result.putBoolean("is_expired", now >= fullEnd);
		result.putBoolean("full_trial_active", now < fullEnd);
		result.put(now >= fullEnd ? "limited_free" : "full_trial", "phase");

		return result;
	}

	/**
	 * Holds TRIAL_USAGE_LOCK so that the daily reset and the reads below see one consistent day of
	 * counters.
	 */
	public final JsonObject trialUsageSnapshot()
	{
		synchronized (TRIAL_USAGE_LOCK) {
		ensureTrialUsageDate();
		// The table is chosen by the current local phase, so after expiry only the post-trial
		// features and limits are listed.
		Map<String, Integer> limitSource = localTrialStatus().optBoolean("is_expired", false) ? POST_TRIAL_LIMITS : FEATURE_LIMITS;
		JsonObject limits = new JsonObject();
		JsonObject counts = new JsonObject();
		JsonObject remaining = new JsonObject();

		Iterator iterator = limitSource.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String feature = (String) entry.getKey();
			int limit = ((Number) entry.getValue()).intValue();
			int used = preferences().getInt(trialUsageKey(feature), 0);
			// Negative stored counts are treated as 0. Remaining never drops below 0: for example,
			// a limit of 10 with 12 used reports 0.
			if( used < 0 ) {
				used = 0;
			}

			limits.put(limit, feature);
			counts.put(used, feature);
			int left = limit - used;
			if( left < 0 ) {
				left = 0;
			}
			remaining.put(left, feature);
		}

		JsonObject result = new JsonObject();
		// Reports the stored reset date. The default is today's date, used only when no reset has
		// been saved yet.
		result.put(preferences().getString("trial_usage_date", ActionLimits.formatDate(System.currentTimeMillis())), "date");
		result.put(limits, "limits");
		result.put(counts, "counts");
		result.put(remaining, "remaining");

		return result;
		}
	}

	/**
	 * A valid paid license also counts as an active trial. With a relay configured, this asks the
	 * server and may start the trial there.
	 */
	public final boolean isTrialActive()
	{
		if( hasValidLicense() ) {
			return true;
		} else if( StringUtils.isBlank(relayBaseUrl()) ) {
			JsonObject status = localTrialStatus();
			return status.optBoolean("full_trial_active", false);
		} else {
			JsonObject status = fetchTrialStatus(true);
			JsonObject trial = status.getJsonObject("trial");
			return trial != null && trial.optBoolean("full_trial_active", false);
		}
	}

	/**
	 * Unlike hasValidLicense, this never calls the network. It checks the stored key, instance id
	 * and entitlement against the current time only.
	 */
	public final String currentPlan()
	{
		String key = preferences().getString("license_key", (String) null);
		boolean hasKey = key != null && !StringUtils.isBlank(key);

		String instanceId = preferences().getString("instance_id", (String) null);
		boolean hasInstance = instanceId != null && !StringUtils.isBlank(instanceId);
		boolean validPaidState = hasKey && hasInstance && storedLicenseState().isValidAt(System.currentTimeMillis());
		return validPaidState ? "pro" : "free";
	}

	public final JsonObject getDisplayLicenseKey()
	{
		String storedKey = preferences().getString("license_key", (String) null);
		String licenseKey = storedKey != null ? StringsKt.trim(storedKey).toString() : null;
		String storedInstance = preferences().getString("instance_id", (String) null);
		String instanceId = storedInstance != null ? StringsKt.trim(storedInstance).toString() : null;
		// The key is shown only when both key and instance id are non-blank after trimming. A key
		// left over from a cleared activation is not shown.
		if( licenseKey != null && !StringUtils.isBlank(licenseKey) && instanceId != null && !StringUtils.isBlank(instanceId) ) {
			return StringFormat.jsonOf("success", true, "license_key", licenseKey);
		}

		return StringFormat.jsonOf("success", false, "error", "此裝置目前沒有可顯示的授權序號");
	}

	/**
	 * hasValidLicense may revalidate over the network, and it may clear the local activation,
	 * before the status is built.
	 */
	public final JsonObject getLicenseStatus()
	{
		String licenseKey = preferences().getString("license_key", (String) null);
		boolean paid = hasValidLicense();
		long activatedAt = preferences().getLong("activated_at", 0L);
		JsonObject result = new JsonObject();
		// has_key is true for any stored key, even when the license is not currently valid.
		result.putBoolean("has_key", licenseKey != null);
		result.putBoolean("activated", paid);
		result.put(activatedAt, "activated_at");
		WebsiteLicenseEntitlement entitlement = storedLicenseState();
		result.put(entitlement.provider != null ? entitlement.provider : provider(), "provider");
		result.putBoolean("test_mode", false);
		result.putBoolean("relay_configured", !StringUtils.isBlank(relayBaseUrl()));
		result.putBoolean("owner", false);
		if( paid ) {
			result.put("pro", "plan");
			Object expiresAt = storedLicenseState().expiresAt;
			result.put(expiresAt != null ? expiresAt : JsonObject.JSON_NULL, "expires_at");
			if( licenseKey != null && !StringUtils.isBlank(licenseKey) ) {
				String trimmed = StringsKt.trim(licenseKey).toString();
				String masked = "";
				if( trimmed.length() == 0 ) {
					masked = "";
				} else {
					// A key with at least three dash groups, none empty, keeps its first and last
					// groups and stars out the middle ones. For example, "PF-AB12-CD34-EF56"
					// becomes "PF-****-****-EF56".
					List parts = StringsKt.split(trimmed, new String[]{"-"});
					boolean hasRealGroups = parts.size() >= 3;
					if( hasRealGroups && !parts.isEmpty() ) {
						Iterator iterator = parts.iterator();

						while (iterator.hasNext()) {
							String part = (String) iterator.next();
							if( part.length() <= 0 ) {
								hasRealGroups = false;
								break;
							}
						}
					}

					if( hasRealGroups ) {
						PartsBuilder bld = new PartsBuilder();
						bld.add(ListUtils.first(parts));
						Iterator iterator = ListUtils.asIterable(ListUtils.middle(parts)).iterator();

						while (iterator.hasNext()) {
							String middlePart = (String) iterator.next();
							bld.add(StringUtils.repeat(middlePart.length(), "*"));
						}

						bld.add(ListUtils.last(parts));
						List maskedParts = CollectionUtils.build(bld);
						masked = ListUtils.joinToString(maskedParts, "-", (CharSequence) null, 62);
					} else if( trimmed.length() <= 4 ) {
						masked = StringUtils.repeat(trimmed.length(), "*");
					} else {
						int prefixLen = trimmed.length() > 8 ? 4 : 1;
						masked = StringsKt.take(prefixLen, trimmed) + StringUtils.repeat(trimmed.length() - prefixLen * 2, "*") + StringsKt.takeLast(prefixLen, trimmed);
					}
				}

				result.put(masked, "masked_license_key");
			}

			return result;
		} else if( StringUtils.isBlank(relayBaseUrl()) ) {
			result.put(localTrialStatus(), "trial");
			result.put(trialUsageSnapshot(), "trial_usage");
			result.put("local_dev", "trial_source");

			return result;
		} else {
			// Passes false, so a status screen only reads the trial and does not start it.
			JsonObject trialStatus = fetchTrialStatus(false);
			JsonObject trial = trialStatus.getJsonObject("trial");
			if( trialStatus.optBoolean("success", false) && trial != null ) {
				result.put(trial, "trial");
				JsonObject trialUsage = trialStatus.getJsonObject("trial_usage");
				if( trialUsage != null ) {
					result.put(trialUsage, "trial_usage");
				}
				result.put("server", "trial_source");
				result.putBoolean("trial_requires_network", false);

				return result;
			} else {
				JsonObject pendingTrial = new JsonObject();
				pendingTrial.putBoolean("is_trial", true);
				pendingTrial.putBoolean("is_expired", false);
				pendingTrial.put("sync_pending", "phase");
				result.put(pendingTrial, "trial");
				result.put("server_unavailable", "trial_source");
				result.putBoolean("trial_requires_network", true);
				result.put(trialStatus.optString("error", "試用狀態暫時無法同步，請確認網路後重試。"), "trial_error");

				return result;
			}
		}
	}

	/**
	 * The result depends on order. No instance id means false with no network call. An entitlement
	 * that is invalid now also means false. A validation under 24 hours old means true. Otherwise
	 * the relay is asked again.
	 */
	public final boolean hasValidLicense()
	{
		synchronized (LICENSE_LOCK) {
		String instanceId = preferences().getString("instance_id", (String) null);
		if( instanceId == null ) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			long cachedAt = preferences().getLong("last_validated_at", 0L);
			WebsiteLicenseEntitlement storedEntitlement = storedLicenseState();
			if( !storedEntitlement.isValidAt(now) ) {
				return false;
			} else {
				// Requires now >= cachedAt, so a clock set earlier than the last validation forces
				// a revalidation rather than extending trust.
				boolean fresh = cachedAt > 0L && now >= cachedAt && now - cachedAt <= VALIDATION_INTERVAL_MS && storedEntitlement.isValidAt(now);
				if( fresh ) {
					return true;
				} else {
					JsonObject result;
					synchronized (LICENSE_LOCK) {
						result = validateLicenseRemote();
					}

					long validationNow = System.currentTimeMillis();
					WebsiteLicenseEntitlement entitlement = storedLicenseState();
					// The entitlement is read again because validateLicenseRemote may just have
					// stored a new provider and expiry.
					if( result.optBoolean("valid", false) ) {
						return entitlement.isValidAt(validationNow);
					}

					// A retryable failure keeps the license usable within the offline grace window.
					if( result.optBoolean("retryable", false) && cachedAt > 0L ) {
						// For example, a validation 50 hours ago followed by a network error still
						// returns true. At 80 hours, the local activation is cleared.
						boolean withinOfflineGrace = entitlement.isValidAt(validationNow) && cachedAt > 0L && validationNow >= cachedAt && validationNow - cachedAt <= OFFLINE_GRACE_MS;
						if( withinOfflineGrace ) {
							return true;
						}
					}

					// Only activation fields are removed. The license key stays, but without
					// instance_id every later call returns false at the first check until the key
					// is activated again.
					if( !preferences().edit().remove("instance_id").remove("activated_at").remove("last_validated_at").commit() ) {
						Log.e("SkyhopLicense", "Failed to clear invalid local license state");
					}

					return false;
				}
			}
		}
		}
	}

	/**
	 * Built from the three stored strings on each call, so it always reflects the latest commit.
	 */
	public final WebsiteLicenseEntitlement storedLicenseState()
	{
		return new WebsiteLicenseEntitlement(preferences().getString("license_key", (String) null), preferences().getString("license_entitlement_provider", (String) null), preferences().getString("license_expires_at", (String) null));
	}

	/**
	 * Returns the time at which a newly issued ticket pack should expire. It returns
	 * serverResponseAt itself when there is no trial block, when the expiry is missing or
	 * unparsable, or when the expiry is not after the response time; checkFeatureAccess then
	 * caches 0 tickets.
	 */
	public static long applyTrialExpiry(JsonObject result, long serverResponseAt)
	{
		JsonObject trial = result.getJsonObject("trial");
		if( trial == null ) {
			return serverResponseAt;
		} else {
			Long parsedExpiry = null;
			String expiresAt = trial.optString("expire_at", "");
			if( !StringUtils.isBlank(expiresAt) ) {
				// The format with milliseconds is tried first, then the one without. The X pattern
				// accepts "Z" as well as numeric offsets.
				Iterator iterator = ArrayUtils.listOf(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"}).iterator();

				while (true) {
					if( !iterator.hasNext() ) {
						Log.w("SkyhopLicense", "Unable to parse ISO expiry timestamp");
						break;
					}

					String pattern = (String) iterator.next();

					try {
						DateFormat parser = new SimpleDateFormat(pattern, Locale.US);
						parser.setTimeZone(TimeZone.getTimeZone("UTC"));
						// Strict parsing rejects out-of-range fields instead of rolling them over
						// into the next unit.
						parser.setLenient(false);
						Date parsed = parser.parse(expiresAt);
						if( parsed != null ) {
							parsedExpiry = parsed.getTime();
						}
						break;
					} catch (ParseException ignored) {
						// Try the next format.
					}
				}
			}

			boolean isExpired = trial.optBoolean("is_expired", false);
			// Finds the next midnight in Taipei time after the response. Calendar field 5 is the
			// day of the month, and fields 11 to 14 are hour of day, minute, second and
			// millisecond. For example, a response at 15:30 Taipei time gives 00:00 Taipei time on
			// the following day.
			Calendar nextMidnight = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
			nextMidnight.setTimeInMillis(serverResponseAt);
			nextMidnight.add(5, 1);
			nextMidnight.set(11, 0);
			nextMidnight.set(12, 0);
			nextMidnight.set(13, 0);
			nextMidnight.set(14, 0);
			long serverDateEnd = nextMidnight.getTimeInMillis();

			// An expired trial keeps its pack only until that midnight.
			if( isExpired ) {
				return serverDateEnd;
			} else if( parsedExpiry != null ) {
				// A future expiry is capped at the next midnight, so a pack never outlives the day
				// it was issued in.
				Long effectiveExpiry = parsedExpiry > serverResponseAt ? parsedExpiry : null;
				return effectiveExpiry != null ? Math.min(serverDateEnd, effectiveExpiry) : serverResponseAt;
			} else {
				return serverResponseAt;
			}
		}
	}

	/**
	 * Needs both the key and the instance id. Only the default provider name talks to the relay.
	 * The "offline" provider and any other provider return valid=false without retryable, which
	 * leads hasValidLicense to clear the activation.
	 */
	public final JsonObject validateLicenseRemote()
	{
		String licenseKey = preferences().getString("license_key", (String) null);
		String instanceId = preferences().getString("instance_id", (String) null);
		if( licenseKey != null && instanceId != null ) {
			String providerName = provider();

			if( providerName.equals("creem") ) {
				String relayBase = relayBaseUrl();
				if( StringUtils.isBlank(relayBase) ) {
					return StringFormat.jsonOf("valid", false, "error", "license relay 未設定");
				} else {
					JsonObject payload = new JsonObject();
					payload.put(licenseKey, "key");
					payload.put(licenseKey, "license_key");
					payload.put(instanceId, "instance_id");
					payload.put(deviceId(), "device_id");
					payload.put("android", "platform");
					payload.put("2.0.144", "app_version");
					RequestBody requestBody = RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"));
					Request request = new Request.Builder().url(relayBase + "/validate").header("Content-Type", "application/json").post(requestBody).build();

			// Any exception here becomes a retryable license_network_error, whether from the
			// network or from parsing a 2xx body. This keeps the offline grace window in effect.
			try {
				Response response = httpClient.newCall(request).execute();
				Throwable failure = null;

				try {
					// An error response passes the relay's own error and code through when they
					// are non-blank. It is retryable only for HTTP 429 or 5xx.
					if( !response.isSuccessful() ) {
						int relayHttpCode = response.code();
						ResponseBody errorBody = response.body();
						String relayErrResp = errorBody != null ? errorBody.string() : null;
						Object relayErrParseResult;

						try {
							relayErrParseResult = new JsonObject(relayErrResp != null ? relayErrResp : "");
						} catch (Throwable parseError) {
							relayErrParseResult = new Failure(parseError);
						}

						JsonObject relayErr = (relayErrParseResult instanceof Failure) ? null : (JsonObject) relayErrParseResult;
						Log.w("SkyhopLicense", "License validate HTTP " + response.code() + " from relay");
						JsonObject failed = new JsonObject();
						failed.putBoolean("valid", false);
						String relayError;
						if( relayErr != null ) {
							relayError = relayErr.optString("error", "");
							relayError = relayError != null && !StringUtils.isBlank(relayError) ? relayError : null;
						} else {
							relayError = null;
						}

						failed.put(relayError != null ? relayError : "授權狀態暫時無法確認，請稍後重試。", "error");
						String relayCode;
						if( relayErr != null ) {
							relayCode = relayErr.optString("code", "");
							relayCode = relayCode != null && !StringUtils.isBlank(relayCode) ? relayCode : null;
						} else {
							relayCode = null;
						}

						failed.put(relayCode != null ? relayCode : "license_validate_failed", "code");
						failed.putBoolean("retryable", relayHttpCode == 429 || relayHttpCode >= 500);
						return failed;
					}

					ResponseBody body = response.body();
					String respStr;

					if( body == null || (respStr = body.string()) == null ) {
						respStr = "";
					}

					JsonObject resp = new JsonObject(respStr);
					String status = resp.optString("status", "");
					String normalizedStatus = status.toLowerCase(Locale.ROOT);

					// A license counts as valid if the status is "active" in any letter case or if
					// the relay sets valid to true. Anything else is returned with that status and
					// no retryable flag.
					boolean valid = (normalizedStatus.equals("active") || resp.optBoolean("valid", false));
					if( !valid ) {
						JsonObject inactive = new JsonObject();
						inactive.putBoolean("valid", valid);
						inactive.put(normalizedStatus, "status");
						return inactive;
					}

					long now = System.currentTimeMillis();
					// RouteDialogs.resolveProvider combines the relay response with the stored
					// entitlement to give the provider and expiry that are saved below.
					WebsiteLicenseEntitlement entitlement = RouteDialogs.resolveProvider(licenseKey, resp, storedLicenseState());
					String expiresAt = entitlement.expiresAt;
					String entitlementProvider = entitlement.provider;
					boolean validNow = entitlement.isValidAt(now);
					// When the entitlement is not valid now, last_validated_at is written as 0
					// rather than the current time. The next hasValidLicense call then cannot
					// treat it as fresh or as inside the grace window.
					if( !preferences().edit().putString("license_entitlement_provider", entitlementProvider).putString("license_expires_at", expiresAt).putLong("last_validated_at", !validNow ? 0L : now).commit() ) {
						JsonObject notSaved = new JsonObject();
						notSaved.putBoolean("valid", false);
						notSaved.putBoolean("retryable", false);
						notSaved.put("手機無法安全保存授權到期資料，請重新啟動 App 後再試。", "error");
						return notSaved;
					}

					// The relay accepted the key but the expiry has passed, or the expiry data is
					// incomplete.
					if( !validNow ) {
						return expiredLicenseResult();
					}

					JsonObject confirmed = new JsonObject();
					confirmed.putBoolean("valid", true);
					confirmed.put(normalizedStatus, "status");
					confirmed.put(entitlementProvider == null ? provider() : entitlementProvider, "provider");
					confirmed.put(expiresAt == null ? JsonObject.JSON_NULL : expiresAt, "expires_at");
					return confirmed;
				} catch (Throwable tr) {
					failure = tr;
					throw tr;
				} finally {
					if( failure == null ) {
						response.close();
					} else {
						J0_2.b(response, failure);
					}
				}
			} catch (Throwable tr) {
				// The result is marked retryable, so hasValidLicense can keep a recently validated
				// license during outages.
				Log.e("SkyhopLicense", "License validate exception from relay", tr);
				JsonObject networkFailure = new JsonObject();
				networkFailure.putBoolean("valid", false);
				networkFailure.put("無法連上授權服務，請確認網路後重試。", "error");
				networkFailure.put("license_network_error", "code");
				networkFailure.putBoolean("retryable", true);
				return networkFailure;
			}
				}
			} else {
				if( providerName.equals("offline") ) {
					return StringFormat.jsonOf("valid", false, "error", "offline license is disabled in release");
				}
				JsonObject unknownProvider = new JsonObject();
				unknownProvider.putBoolean("valid", false);
				return unknownProvider;
			}
		} else {
			return StringFormat.jsonOf("valid", false, "error", "not activated");
		}
	}

	/**
	 * Holds LICENSE_LOCK so that activation cannot interleave with validation or deactivation of
	 * the stored key.
	 */
	public final JsonObject activateLicense(String licenseKey)
	{
		JsonObject result;
		synchronized (LICENSE_LOCK) {
			result = performActivation(licenseKey);
		}

		return result;
	}

	/**
	 * On success, the key, instance id, both timestamps, provider and expiry are saved together in
	 * one commit. Nothing is saved on any failure path.
	 */
	public final JsonObject performActivation(String licenseKey)
	{
		String providerName = provider();
		if( providerName.equals("creem") ) {
			String relayBase = relayBaseUrl();
			if( StringUtils.isBlank(relayBase) ) {
				return StringFormat.jsonOf("success", false, "error", "license relay 未設定");
			} else {
				JsonObject payload = new JsonObject();
				payload.put(licenseKey, "key");
				payload.put(licenseKey, "license_key");
				// The instance name sent to the relay is a fixed prefix followed by this device's
				// id.
				payload.put("skyhop-android-" + deviceId(), "instance_name");
				payload.put(deviceId(), "device_id");
				payload.put("android", "platform");
				payload.put("2.0.144", "app_version");
				RequestBody requestBody = RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"));
				Request request = new Request.Builder().url(relayBase + "/activate").header("Content-Type", "application/json").post(requestBody).build();

				try {
					Response response = httpClient.newCall(request).execute();
					Throwable failure = null;

					try {
						String responseBody;
						ResponseBody body = response.body();
						if( body == null || (responseBody = body.string()) == null ) {
							responseBody = "";
						}

						// Relay error and detail texts are used when non-blank. Otherwise the HTTP
						// code or a default detail text is used. Only 429 and 5xx are marked
						// retryable.
						if( !response.isSuccessful() ) {
							Log.w("SkyhopLicense", "License activate HTTP " + response.code() + " from relay");
							Object parsedResult;

							try {
								parsedResult = new JsonObject(responseBody);
							} catch (Throwable parseError) {
								parsedResult = new Failure(parseError);
							}

							JsonObject parsed = (parsedResult instanceof Failure) ? null : (JsonObject) parsedResult;
							String serverError = null;
							if( parsed != null ) {
								String errorField = parsed.optString("error", "");
								if( errorField == null || StringUtils.isBlank(errorField) ) {
									errorField = null;
								}
								serverError = errorField;
							}
							String detail = null;
							if( parsed != null ) {
								String detailField = parsed.optString("detail", "");
								if( detailField == null || StringUtils.isBlank(detailField) ) {
									detailField = null;
								}
								detail = detailField;
							}
							if( serverError == null ) {
								serverError = "授權服務回應 HTTP " + response.code();
							}

							JsonObject failed = new JsonObject();
							failed.putBoolean("success", false);
							failed.put(serverError, "error");
							String relayCode = parsed != null ? parsed.optString("code", "") : null;
							failed.put(relayCode == null ? "license_relay_error" : relayCode, "code");
							failed.put(detail != null ? detail : "授權服務暫時無法啟用，請稍後重試或聯絡客服。", "detail");
							failed.putBoolean("retryable", response.code() == 429 || response.code() >= 500);
							return failed;
						}

						JsonObject resp = new JsonObject(responseBody);
						String status = resp.optString("status", "");
						String normalizedStatus = status.toLowerCase(Locale.ROOT);
						String instanceId = resolveInstanceId(resp);
						// Requires an "active" status in any letter case and an instance id found
						// by resolveInstanceId.
						if( !normalizedStatus.equals("active") || StringUtils.isBlank(instanceId) ) {
							JsonObject inactive = new JsonObject();
							inactive.putBoolean("success", false);
							inactive.put("license is not active", "error");
							inactive.put("授權尚未生效或服務回傳格式異常，請稍後重試或聯絡客服。", "detail");
							return inactive;
						}

						long now = System.currentTimeMillis();
						// No stored entitlement is passed in, so the result depends only on this
						// response and the key.
						WebsiteLicenseEntitlement entitlement = RouteDialogs.resolveProvider(licenseKey, resp, (WebsiteLicenseEntitlement) null);
						if( !entitlement.isValidAt(now) ) {
							return expiredLicenseResult();
						}

						// Setting last_validated_at to now makes the activation count as fresh for
						// the next 24 hours.
						boolean persisted = preferences().edit().putString("license_key", licenseKey).putString("instance_id", instanceId).putLong("activated_at", now).putLong("last_validated_at", now).putString("license_entitlement_provider", entitlement.provider).putString("license_expires_at", entitlement.expiresAt).commit();
						if( !persisted ) {
							JsonObject notSaved = new JsonObject();
							notSaved.putBoolean("success", false);
							notSaved.put("授權已通過，但手機無法保存序號。請重新啟動 App 後用同一序號再試一次。", "error");
							notSaved.putBoolean("retryable", true);
							return notSaved;
						}
						Object entitlementProvider = entitlement.provider;
						Object providerValue = entitlementProvider != null ? entitlementProvider : provider();
						Object entitlementExpiry = entitlement.expiresAt;
						Object expiresValue = entitlementExpiry != null ? entitlementExpiry : JsonObject.JSON_NULL;
						JsonObject activated = new JsonObject();
						activated.putBoolean("success", true);
						activated.put(instanceId, "instance_id");
						activated.put(providerValue, "provider");
						activated.put(expiresValue, "expires_at");
						return activated;
					} catch (Throwable tr) {
						failure = tr;
						throw tr;
					} finally {
						if( failure == null ) {
							response.close();
						} else {
							J0_2.b(response, failure);
						}
					}
				} catch (Throwable tr) {
					// A thrown error, for example from the network or from a 2xx body that does
					// not parse, returns its own message and carries no retryable flag.
					Log.e("SkyhopLicense", "License activate exception from relay", tr);
					JsonObject networkFailure = new JsonObject();
					networkFailure.putBoolean("success", false);
					String message = tr.getMessage();
					networkFailure.put(message != null ? message : "network error", "error");
					return networkFailure;
				}
			}
		} else {
			if( providerName.equals("offline") ) {
				return StringFormat.jsonOf("success", false, "error", "offline license is disabled in release");
			}
			JsonObject unknownProvider = new JsonObject();
			unknownProvider.putBoolean("success", false);
			unknownProvider.put("unknown provider: " + providerName, "error");
			return unknownProvider;
		}
	}

	/**
	 * Looks in three places in turn. First an "instance" object's id. Then the first entry of an
	 * "instance" array whose status is blank or "active" in any case and whose id is non-blank.
	 * Finally a flat instance_id. Returns a trimmed string, which is empty when none of them has
	 * an id.
	 */
	public static String resolveInstanceId(JsonObject json)
	{
		JsonObject instance = json.getJsonObject("instance");
		if( instance != null ) {
			String id = instance.optString("id", "");
			if( id != null ) {
				id = StringsKt.trim(id).toString();
				if( id != null ) {
					String nonBlank = StringUtils.isBlank(id) ? null : id;
					if( nonBlank != null ) {
						return nonBlank;
					}
				}
			}
		}
		// For example, [{"status":"expired","id":"a"},{"status":"ACTIVE","id":" b "}] gives "b".
		JsonArray instances = json.getJsonArray("instance");
		if( instances != null ) {
			int count = instances.list.size();
			for( int index = 0; index < count; ++index ) {
				JsonObject item = instances.getJsonObject(index);
				if( item != null ) {
					String rawStatus = item.optString("status", "");
					String status = rawStatus.toLowerCase(Locale.ROOT);
					String id = item.optString("id", "");
					id = StringsKt.trim(id).toString();
					if( StringUtils.isBlank(status) || status.equals("active") ) {
						if( !StringUtils.isBlank(id) ) {
							return id;
						}
					}
				}
			}
		}
		String flat = json.optString("instance_id", "");
		return StringsKt.trim(flat).toString();
	}

	public final JsonObject deactivateLicense()
	{
		JsonObject result;
		synchronized (LICENSE_LOCK) {
			result = deactivateLicenseRemote();
		}

		return result;
	}

	/**
	 * Without both a stored key and instance id, only the local state is cleared and no request is
	 * made. With them, the relay must confirm before anything local is removed.
	 */
	public final JsonObject deactivateLicenseRemote()
	{
		String licenseKey = preferences().getString("license_key", (String) null);
		String instanceId = preferences().getString("instance_id", (String) null);
		if( licenseKey != null && !StringUtils.isBlank(licenseKey) && instanceId != null && !StringUtils.isBlank(instanceId) ) {
			JsonObject payload = new JsonObject();
			payload.put(licenseKey, "key");
			payload.put(licenseKey, "license_key");
			payload.put(instanceId, "instance_id");
			payload.put(deviceId(), "device_id");
			payload.put("android", "platform");
			payload.put("2.0.144", "app_version");
			RequestBody requestBody = RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"));
			String relayBase = relayBaseUrl();

			// A blank relay URL leaves local license data untouched, so a paid activation is never
			// dropped without the server knowing.
			if( StringUtils.isBlank(relayBase) ) {
				JsonObject result = new JsonObject();
				result.putBoolean("success", false);
				result.putBoolean("removed", false);
				result.put("授權服務尚未設定，手機內的授權未變更。", "error");
				return result;
			}

			Request request = new Request.Builder().url(relayBase + "/deactivate").header("Content-Type", "application/json").post(requestBody).build();

			try {
				Response response = httpClient.newCall(request).execute();
				Throwable failure = null;

				try {
					// A 404 or 410 from the relay is handled like success, and the local license
					// is cleared.
					if( !(response.isSuccessful() || ArrayUtils.listOf(new Integer[]{404, 410}).contains(response.code())) ) {
						Log.w("SkyhopLicense", "License deactivate HTTP " + response.code());
						ResponseBody errorBody = response.body();
						String errBody = errorBody != null ? errorBody.string() : null;
						Object parsedError;
						try {
							parsedError = new JsonObject(errBody != null ? errBody : "").optString("error", "");
						} catch (Throwable parseFailure) {
							parsedError = new Failure(parseFailure);
						}
						String errorText = (String) (parsedError instanceof Failure ? null : parsedError);
						String serverError = errorText != null && !StringUtils.isBlank(errorText) ? errorText : null;
						if( serverError == null ) {
							serverError = "無法解除授權，請確認網路後重試。";
						}
						JsonObject result = new JsonObject();
						result.putBoolean("success", false);
						result.putBoolean("removed", false);
						result.put(serverError, "error");
						result.putBoolean("retryable", response.code() == 429 || response.code() >= 500);
						return result;
					}

					// Reaching this point means the server side is already deactivated. The result
					// says so with server_deactivated, so the caller knows a retry only needs the
					// local clear.
					if( !clearLicenseState() ) {
						JsonObject result = new JsonObject();
						result.putBoolean("success", false);
						result.putBoolean("removed", false);
						result.putBoolean("server_deactivated", true);
						result.put("伺服器已解除授權，但手機無法清除資料。請重新啟動 App 後再試。", "error");
						return result;
					}

					JsonObject result = new JsonObject();
					result.putBoolean("success", true);
					result.putBoolean("removed", true);
					return result;
				} catch (Throwable tr) {
					failure = tr;
					throw tr;
				} finally {
					if( failure == null ) {
						response.close();
					} else {
						J0_2.b(response, failure);
					}
				}
			} catch (Throwable tr) {
				Log.e("SkyhopLicense", "License deactivate exception", tr);
				JsonObject result = new JsonObject();
				result.putBoolean("success", false);
				result.putBoolean("removed", false);
				result.put("無法連上授權服務，手機內的授權尚未移除。", "error");
				result.putBoolean("retryable", true);
				return result;
			}
		} else if( clearLicenseState() ) {
			// There was nothing to deactivate remotely, so success depends only on the local
			// commit.
			JsonObject removed = new JsonObject();
			removed.putBoolean("success", true);
			removed.putBoolean("removed", true);
			return removed;
		} else {
			JsonObject notRemoved = new JsonObject();
			notRemoved.putBoolean("success", false);
			notRemoved.putBoolean("removed", false);
			notRemoved.put("手機無法清除授權資料，請重新啟動 App 後再試。", "error");
			return notRemoved;
		}
	}

	/**
	 * Removes every license and pending-activation field in one commit. The device id and the
	 * trial counters are kept.
	 */
	public final boolean clearLicenseState()
	{
		return preferences().edit().remove("license_key").remove("instance_id").remove("activated_at").remove("last_validated_at").remove("license_entitlement_provider").remove("license_expires_at").remove("pending_activation_key").remove("pending_activation_auto").commit();
	}

	public final void prefetchPoiGroup(String group, String playerType, double originLat, double originLng, double radiusMeters, boolean federal, JsonArray recentNames)
	{
		Intrinsics.checkParam(group, "group");;
		Intrinsics.checkParam(recentNames, "recentNames");
		// Does nothing when the relay URL is blank. Otherwise the work runs on a daemon thread, so
		// this returns at once and the thread does not keep the process alive.
		if( !StringUtils.isBlank(relayBaseUrl()) ) {
			Thread worker = new Thread(new PoiPrefetchTask(this, group, playerType, radiusMeters, federal, recentNames, originLat, originLng));
			worker.setName("SkyhopPoiPrefetch");
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Decides whether one use of a feature is allowed, and records it when consume is true. Paid
	 * users always pass. With a relay, uses come from cached ticket packs or new relay grants.
	 * Without one, uses are counted per day locally against the phase's limit table.
	 */
	public final JsonObject checkFeatureAccess(String feature, boolean consume)
	{
		Intrinsics.checkParam(feature, "feature");;
		// Rejected before any license or network check when the feature has no limit in either
		// table.
		if( !FEATURE_LIMITS.containsKey(feature) && !POST_TRIAL_LIMITS.containsKey(feature) ) {
			JsonObject unknown = StringFormat.jsonOf("allowed", false, "code", "unknown_trial_feature");
			unknown.put("未知的試用限制項目：" + feature, "error");
			return unknown;
		} else if( hasValidLicense() ) {
			JsonObject result = new JsonObject();
			result.putBoolean("allowed", true);
			result.putBoolean("paid", true);
			result.put(feature, "feature");
			return result;
		} else if( !StringUtils.isBlank(relayBaseUrl()) ) {
			JsonObject result;
			// The whole read, spend and refill of a feature's ticket pack happens under
			// TRIAL_QUOTA_LOCK, so concurrent checks cannot spend the same ticket twice.
			synchronized (TRIAL_QUOTA_LOCK) {
				try {
					quota:
					{
						// Tickets from a previous day are cleared first. If that commit fails, no
						// use is granted.
						boolean datePrepared = ensureQuotaTicketDate();

						if( !datePrepared ) {
							result = storageFailureResult(feature);
							break quota;
						}

						String ticketKey = quotaTicketKey(feature);
						String expiryKey = "quota_ticket_expires_at_" + feature;
						long now = System.currentTimeMillis();
						int currentTicketRemaining = preferences().getInt(ticketKey, 0);
						if( currentTicketRemaining < 0 ) {
							currentTicketRemaining = 0;
						}

						// A missing expiry reads as 0, so any leftover tickets without one count
						// as expired and are zeroed.
						long currentTicketExpiry = preferences().getLong(expiryKey, 0L);
						if( currentTicketRemaining > 0 && now >= currentTicketExpiry ) {
							SharedPreferences.Editor expireEditor = preferences().edit().putInt(ticketKey, 0).remove(expiryKey);

							if( !expireEditor.commit() ) {
								result = storageFailureResult(feature);
								break quota;
							}

							currentTicketRemaining = 0;
						}

						if( currentTicketRemaining > 0 ) {
							// The counter is lowered and committed before allowed is reported. A
							// failed commit turns the result into a storage failure.
							if( consume && !preferences().edit().putInt(ticketKey, currentTicketRemaining - 1).commit() ) {
								result = storageFailureResult(feature);
							} else {
								int serverRemaining = preferences().getInt(quotaServerRemainingKey(feature), 0);
								serverRemaining = serverRemaining < 0 ? 0 : serverRemaining;
								result = new JsonObject();
								result.putBoolean("allowed", true);
								result.putBoolean("paid", false);
								result.put(feature, "feature");
								// remaining_units is the last server remainder plus the local
								// tickets left after this use. For example, 20 on the server and 9
								// tickets, with consume, gives 20 + 9 − 1 = 28.
								result.put(serverRemaining + currentTicketRemaining - (consume ? 1 : 0), "remaining_units");
								result.putBoolean("ticket_cached", true);
							}
						} else if( !consume ) {
							// A check without consume and with no tickets only asks the server.
							// Nothing is cached.
							result = checkTrialQuota(feature, false);
						} else {
							// A consuming check with no tickets requests a new pack sized by the
							// table, or 1 when the feature has no entry.
							Integer amount = REMOTE_COOLDOWNS.get(feature);

							result = requestQuotaIssue(amount != null ? amount.intValue() : 1, feature);

							if( result.optBoolean("allowed", false) ) {
								// A grant below 1 is treated as 1. This check uses one unit of the
								// grant, and the rest is cached.
								int granted = result.optInt(1, "granted");
								granted = granted < 1 ? 1 : granted;
								long expiry = applyTrialExpiry(result, now);
								// The rest is kept only when the pack expires after now. For
								// example, a grant of 10 with a future expiry caches 9, and a past
								// or unparsable expiry caches 0.
								int remainingAfterThisCheck = expiry > now && granted - 1 >= 0 ? granted - 1 : 0;
								JsonObject usage = result.getJsonObject("trial_usage");
								JsonObject remainingObj = usage != null ? usage.getJsonObject("remaining") : null;
								int remainingForFeature = remainingObj != null ? remainingObj.optInt(0, feature) : 0;
								if( remainingForFeature < 0 ) {
									remainingForFeature = 0;
								}
								// Ticket count, expiry and the server's remaining count for this
								// feature are saved together in one commit.
								SharedPreferences.Editor storeEditor = preferences().edit().putInt(ticketKey, remainingAfterThisCheck).putLong(expiryKey, expiry).putInt(quotaServerRemainingKey(feature), remainingForFeature);

								if( !storeEditor.commit() ) {
									Log.e("SkyhopLicense", "Unable to persist quota ticket pack for " + feature);
									// The relay has already counted the units, so the storage
									// failure is marked server_quota_consumed.
									result = storageFailureResult(feature);
									result.putBoolean("server_quota_consumed", true);
								} else {
									result.put(remainingForFeature + remainingAfterThisCheck, "remaining_units");
									result.putBoolean("ticket_cached", false);
								}
							}
						}
					}
				} catch (Throwable tr) {
					// Any unexpected exception inside the transaction is reported as a storage
					// failure instead of being thrown to the caller.
					Log.e("SkyhopLicense", "Quota ticket transaction failed for " + feature, tr);
					result = storageFailureResult(feature);
				}
			}

			return result;
		} else {
			JsonObject status = localTrialStatus();
			// The phase is read once here. The limit table and the trial object in every result
			// below come from this same status.
			Map<String, Integer> limitSource = status.optBoolean("is_expired", false) ? POST_TRIAL_LIMITS : FEATURE_LIMITS;
			Integer limitValue = limitSource.get(feature);
			if( limitValue != null ) {
				int limit = (int) limitValue;
				JsonObject access;
				synchronized (TRIAL_USAGE_LOCK) {
					// A limit below 1 means the feature is not available in the current phase at
					// all.
					if( limit < 1 ) {
						JsonObject result = new JsonObject();
						result.putBoolean("allowed", false);
						result.put("post_trial_feature_locked", "code");
						result.put(localizeFeatureName(feature) + " 可在 7 天高用量試用期內使用；試用後需要 Pro。", "error");
						result.put(status, "trial");
						result.put(trialUsageSnapshot(), "trial_usage");
						access = result;
					} else {
						// The daily reset runs under the same lock as the read and the increment,
						// so no use can be counted on the previous day's counter.
						ensureTrialUsageDate();

						int used = preferences().getInt(trialUsageKey(feature), 0);
						if( used < 0 ) {
							used = 0;
						}

						// For example, with a limit of 5 and 5 uses today, the use is refused
						// until the date or phase changes.
						if( used >= limit ) {
							JsonObject result = new JsonObject();
							result.putBoolean("allowed", false);
							result.put("daily_limit_reached", "code");
							result.put(feature.equals("pippi_time") ? "今日皮皮回家 10 分鐘體驗已用完，明天可再使用；Pro 不限時。" : "今日 " + localizeFeatureName(feature) + " 次數已用完，選擇 Pro 方案可解鎖更高額度。", "error");
							result.put(status, "trial");
							result.put(trialUsageSnapshot(), "trial_usage");
							access = result;
						} else if( consume && !preferences().edit().putInt(trialUsageKey(feature), used + 1).commit() ) {
							// The increment is committed before access is granted. A failed save
							// refuses the use.
							access = storageFailureResult(feature);
						} else {
							JsonObject result = new JsonObject();
							result.putBoolean("allowed", true);
							result.putBoolean("paid", false);
							result.put(feature, "feature");
							result.put(status, "trial");
							result.put(trialUsageSnapshot(), "trial_usage");
							access = result;
						}
					}
				}

				return access;
			} else {
				JsonObject result = StringFormat.jsonOf("allowed", false, "code", "unknown_trial_feature");
				result.put("未知的試用限制項目：" + feature, "error");
				return result;
			}
		}
	}

	/**
	 * Reports how many pippi_time units are available without consuming any. Paid users get -1 in
	 * remaining_seconds. Otherwise it needs an active full trial and at least one unit.
	 */
	public final JsonObject pippiTimeAccess()
	{
		if( hasValidLicense() ) {
			JsonObject result = new JsonObject();
			result.putBoolean("success", true);
			result.putBoolean("allowed", true);
			result.putBoolean("paid", true);
			result.putBoolean("trial_limited", false);
			result.put(-1, "remaining_seconds");
			return result;
		} else if( !StringUtils.isBlank(relayBaseUrl()) ) {
			JsonObject result;
			// Shares TRIAL_QUOTA_LOCK with checkFeatureAccess, so these reads do not overlap a
			// ticket being spent.
			synchronized (TRIAL_QUOTA_LOCK) {
				quota:
				{
					boolean datePrepared = ensureQuotaTicketDate();
					if( !datePrepared ) {
						result = storageFailureResult("pippi_time");
						break quota;
					}

					// May start the trial on the server, like isTrialActive.
					JsonObject status = fetchTrialStatus(true);

					if( !status.optBoolean("success", false) ) {
						// A copy of the relay's failure keeps its code and error fields, with the
						// access fields forced to refused.
						result = new JsonObject(status.toString());
						result.putBoolean("allowed", false);
						result.putBoolean("trial_limited", true);
						break quota;
					}

					JsonObject trial = status.getJsonObject("trial");

					if( trial == null || !trial.optBoolean("full_trial_active", false) ) {
						result = trialLimitedResult(trial, "post_trial_feature_locked", "皮皮回家可在 7 天高用量試用期內每天體驗 10 分鐘；試用後需要 Pro。");
						break quota;
					}

					long now = System.currentTimeMillis();
					String ticketKey = quotaTicketKey("pippi_time");
					int currentTicketRemaining = preferences().getInt(ticketKey, 0);
					if( currentTicketRemaining < 0 ) {
						currentTicketRemaining = 0;
					}
					// An expired ticket pack is zeroed before counting, so it does not add to the
					// total.
					if( currentTicketRemaining > 0 && now >= preferences().getLong("quota_ticket_expires_at_pippi_time", 0L)) {
						SharedPreferences.Editor expireEditor = preferences().edit().putInt(ticketKey, 0).remove("quota_ticket_expires_at_pippi_time");
						if( !expireEditor.commit() ) {
							result = storageFailureResult("pippi_time");
							break quota;
						}
						currentTicketRemaining = 0;
					}

					JsonObject usage = status.getJsonObject("trial_usage");
					JsonObject remaining = usage != null ? usage.getJsonObject("remaining") : null;
					int day1Remaining = remaining != null ? remaining.optInt(0, "pippi_time") : 0;
					if( day1Remaining < 0 ) {
						day1Remaining = 0;
					}

					// The total is the cached tickets plus the server's remaining count, capped at
					// 600. For example, 30 tickets and 590 server units give 600.
					int total = currentTicketRemaining + day1Remaining;
					if( total > 600 ) {
						total = 600;
					}

					// The server's count is cached, so later ticket-based checks in
					// checkFeatureAccess report a current remainder.
					if( !preferences().edit().putInt(quotaServerRemainingKey("pippi_time"), day1Remaining).commit()) {
						result = storageFailureResult("pippi_time");
						break quota;
					}

					if( total < 1 ) {
						result = trialLimitedResult(trial, "daily_limit_reached", "今日皮皮回家 10 分鐘體驗已用完，明天可再使用；Pro 不限時。");
						break quota;
					}

					result = new JsonObject();
					result.putBoolean("success", true);
					result.putBoolean("allowed", true);
					result.putBoolean("paid", false);
					result.putBoolean("trial_limited", true);
					result.put(total, "remaining_seconds");
					result.put(trial, "trial");
				}
			}

			return result;
		} else {
			JsonObject status = localTrialStatus();
			JsonObject access;
			// In local mode the answer comes only from the device trial window and the local daily
			// counter.
			if( !status.optBoolean("full_trial_active", false) ) {
				access = trialLimitedResult(status, "post_trial_feature_locked", "皮皮回家可在 7 天高用量試用期內每天體驗 10 分鐘；試用後需要 Pro。");
			} else {
				JsonObject usage = trialUsageSnapshot();
				JsonObject remaining = usage.getJsonObject("remaining");
				int day1Remaining = 0;
				if( remaining == null || (day1Remaining = remaining.optInt(0, "pippi_time")) < 0 ) {
				day1Remaining = 0;
				}

				if( day1Remaining < 1 ) {
					access = trialLimitedResult(status, "daily_limit_reached", "今日皮皮回家 10 分鐘體驗已用完，明天可再使用；Pro 不限時。");
				} else {
					JsonObject result = new JsonObject();
					result.putBoolean("success", true);
					result.putBoolean("allowed", true);
					result.putBoolean("paid", false);
					result.putBoolean("trial_limited", true);
					result.put(day1Remaining, "remaining_seconds");
					result.put(status, "trial");
					access = result;
				}
			}

			return access;
		}
	}

	/**
	 * Unlike pippiTimeAccess, this consumes one pippi_time unit through checkFeatureAccess before
	 * reporting what is left.
	 */
	public final JsonObject getPippiTimeRemaining()
	{
		JsonObject access = checkFeatureAccess("pippi_time", true);
		if( access.optBoolean("paid", false) ) {
			access.putBoolean("trial_limited", false);
			access.put(-1, "remaining_seconds");
		} else {
			int remaining;
			// A relay-based result carries remaining_units. A local result only has the
			// trial_usage snapshot, so the count is taken from that instead.
			if( access.map.containsKey("remaining_units") ) {
				remaining = access.optInt(0, "remaining_units");
			} else {
				JsonObject usage = access.getJsonObject("trial_usage");
				JsonObject remainingMap = usage != null ? usage.getJsonObject("remaining") : null;
				remaining = remainingMap != null ? remainingMap.optInt(0, "pippi_time") : 0;
			}

			// The unit count is reported as remaining_seconds unchanged, with negative values
			// raised to 0.
			int remainingSeconds = remaining >= 0 ? remaining : 0;
			access.putBoolean("trial_limited", true);
			access.put(remainingSeconds, "remaining_seconds");
		}

		return access;
	}

	public final void prefetchStarterPack()
	{
		if( StringUtils.isBlank(relayBaseUrl()) ) {
			JsonObject noRelay = new JsonObject();
			noRelay.putBoolean("success", false);
			noRelay.put("license relay 未設定", "error");
		} else {
			JsonObject payload = new JsonObject();
			addDeviceFields(payload);
			Request request = new Request.Builder().url(relayBaseUrl() + "/poi/starter").header("Content-Type", "application/json").post(RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"))).build();
			JsonObject result = executeJsonRequest(request, "starter poi pack", httpClient);
			JsonArray items = result.getJsonArray("results");
			// A pack is stored only when the relay reports success and returns at least one
			// result. A missing pack_id is stored as an empty string.
			if( result.optBoolean("success", false) && items != null && items.list.size() > 0 ) {
				String packId = result.optString("pack_id", "");
				// Uses apply, so the write is asynchronous and a failed save goes unreported.
				preferences().edit().putString("starter_pack_id", packId).putString("starter_pack_json", items.toString()).apply();
			}
		}
	}

	/**
	 * Builds a fixed-length preference key from the group, the trimmed player type and the origin
	 * latitude rounded to whole degrees. Nearby origins share a cache entry and longitude is
	 * ignored.
	 */
	public static String serverPoiCacheKey(String group, String playerType, double originLat)
	{
		try {
			// An invalid group id throws IllegalArgumentException, which reaches the caller
			// unwrapped through sneakyThrow.
			if( !PoiTagsConfig.isValidId(group) ) {
				throw new IllegalArgumentException("Invalid POI group");
			} else {
				String normalizedType = playerType != null ? StringsKt.trim(playerType).toString() : null;
				String prefix = group + "|" + (normalizedType == null ? "" : normalizedType) + "|";
				String locationKey = "global";
				if( !Double.isNaN(originLat) ) {
					// Math.round rounds half up. For example, 25.04 gives "25" and -0.6 gives
					// "-1". A NaN latitude uses "global" instead.
					locationKey = String.valueOf(Math.round(originLat));
				}

				String raw = prefix + locationKey;
				// Hashing keeps the key's length and characters fixed whatever the group and type
				// strings contain.
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(raw.getBytes(Charsets.UTF_8));
				return "server_poi_cache_" + ByteUtils.toHex(digest, ValueMapper.HEX_BYTE_6);
			}
		} catch (Throwable thrown) {
			// Checked exceptions, such as a missing SHA-256 algorithm, are rethrown without being
			// wrapped.
			throw sneakyThrow(thrown);
		}
	}

	public final void cachePoiBatch(String group, String playerType, double originLat, JsonArray usedNames, int startIndex)
	{
		Intrinsics.checkParam(group, "group");;
		synchronized (POI_CACHE_LOCK) {
			// A negative start index is treated as 0. A start at or past the end stores nothing.
			int safeStart = startIndex < 0 ? 0 : startIndex;
			if( usedNames.list.size() <= safeStart ) {
				return;
			}

			JsonArray batch = new JsonArray();

			// Takes up to 8 JSON objects from the start index on and skips entries that are not
			// objects without counting them. For example, with 20 items and a start of 15, items
			// 15 to 19 are taken.
			for( int count = usedNames.list.size(); safeStart < count && batch.list.size() < 8; ++safeStart ) {
				JsonObject item = usedNames.getJsonObject(safeStart);
				if( item != null ) {
					batch.add(item);
				}
			}

			if( batch.list.size() == 0 ) {
				return;
			}

			String cacheKey = serverPoiCacheKey(group, playerType, originLat);
			SharedPreferences.Editor editor = preferences().edit();
			JsonObject entry = new JsonObject();
			entry.put(System.currentTimeMillis(), "saved_at");
			entry.put(batch, "items");
			// Replaces any earlier batch under the same key. saved_at records when the batch was
			// written.
			editor.putString(cacheKey, entry.toString());

			if( !editor.commit() ) {
				Log.e("SkyhopLicense", "Unable to cache server POI batch");
			}
		}
	}

	public final JsonObject fetchAppUpdate()
	{
		JsonObject primaryResponse;
		// A blank relay URL gives a failed primary response, so the check goes straight to the
		// fallback source.
		if( StringUtils.isBlank(relayBaseUrl()) ) {
			primaryResponse = StringFormat.jsonOf("success", false, "code", "relay_not_configured");
		} else {
			JsonObject payload = new JsonObject();
			addDeviceFields(payload);
			Request request = new Request.Builder().url(relayBaseUrl() + "/app/update").header("Content-Type", "application/json").post(RequestBody.Companion.create(payload.toString(), MediaType.Companion.get("application/json"))).build();
			primaryResponse = executeJsonRequest(request, "app update primary", quickHttpClient);
		}

		// Each source's response is used only if validateUpdateResponse accepts it.
		JsonObject primary = validateUpdateResponse(primaryResponse);
		if( primary != null ) {
			return primary;
		}

		Log.w("SkyhopLicense", "Primary app update source unavailable or invalid; trying fallback");

		// The fallback is a GET to a URL from a system property, with the current version added as
		// a query parameter.
		HttpUrl fallbackUrl = HttpUrl.Companion.get(System.getProperty("ixrebex.update.url", "https://dl.skyhop.example/app-update.json")).newBuilder().addQueryParameter("current_version", "2.0.144").build();
		Request request = new Request.Builder().url(fallbackUrl).get().build();
		JsonObject fallback = validateUpdateResponse(executeJsonRequest(request, "app update fallback", quickHttpClient));
		if( fallback != null ) {
			return fallback;
		}

		Log.w("SkyhopLicense", "All app update sources unavailable or invalid");
		JsonObject result = new JsonObject();
		result.putBoolean("success", false);
		result.put("update_sources_unavailable", "code");
		result.put("暫時無法取得版本資訊，稍後會自動重試。", "error");
		return result;
	}

	/**
	 * Returns null unless every check passes: success is true, the version matches
	 * VERSION_PATTERN, the download URL is https on an allowed host, the hash matches
	 * SHA256_PATTERN and the size is in range. An accepted response is returned as a copy with
	 * current_version added.
	 */
	public static JsonObject validateUpdateResponse(JsonObject response)
	{
		if( !response.optBoolean("success", false) ) {
			return null;
		}

		String latestVersion = response.optString("latest_version", "");
		latestVersion = StringsKt.trim(latestVersion).toString();
		// The version is trimmed before it is matched, so padding whitespace does not cause a
		// rejection.
		if( !VERSION_PATTERN.matches(latestVersion) ) {
			Log.w("SkyhopLicense", "App update response has invalid version");
			return null;
		}

		String downloadUrl = response.optString("download_url", "");
		downloadUrl = StringsKt.trim(downloadUrl).toString();
		// A URL that HttpUrl cannot parse gives null and is rejected along with any scheme other
		// than https.
		HttpUrl parsed = HttpUrl.Companion.parse(downloadUrl);
		boolean allowedHost;
		if( parsed != null && Intrinsics.areEqual(parsed.scheme(), "https") ) {
			Intrinsics.checkExpressionValue(Locale.US, "US");
			String host = parsed.host().toLowerCase(Locale.US);
			switch (host) {
				case "www.skyhop.example":
					allowedHost = true;
					break;

				case "dl.skyhop.example":
					allowedHost = true;
					break;

				case "skyhop.example":
					allowedHost = true;
					break;

				case "github.com":
					// On this host, only paths under one fixed release-download prefix are
					// accepted. Other paths on it are rejected.
					allowedHost = StringUtils.startsWith(parsed.encodedPath(), "/Skyhop/skyhop-site/releases/download/", false);
					break;

				default:
					allowedHost = false;
			}
		} else {
			allowedHost = false;
		}
		if( !allowedHost ) {
			Log.w("SkyhopLicense", "App update response has untrusted download URL");
			return null;
		}

		String sha256 = response.optString("download_sha256", "");
		sha256 = StringsKt.trim(sha256).toString();
		Intrinsics.checkExpressionValue(Locale.US, "US");
		// Uppercase hex is accepted by lowercasing it before the pattern test.
		sha256 = sha256.toLowerCase(Locale.US);
		if( !SHA256_PATTERN.matches(sha256) ) {
			Log.w("SkyhopLicense", "App update response has invalid SHA-256");
			return null;
		}

		long downloadSize = response.optLong("download_size", -1L);
		// The size must be between 1 byte and 200 × 1024 × 1024 = 209,715,200 bytes. A missing
		// size reads as -1 and is rejected.
		if( downloadSize < 1L || downloadSize > 200L * 1024L * 1024L ) {
			Log.w("SkyhopLicense", "App update response has invalid download size");
			return null;
		}

		// The response is copied through its string form, so adding current_version does not
		// change the caller's object.
		JsonObject normalized = new JsonObject(response.toString());
		normalized.put("2.0.144", "current_version");

		return normalized;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
