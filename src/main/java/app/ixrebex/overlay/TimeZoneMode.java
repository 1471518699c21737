/*
 * Guards moves to a destination time zone against date changes. buildDateCheck compares the
 * destination's local date and time with the device's for one instant. checkDestination tests that
 * result against rules read from the timezone_mode preferences, and showDateConfirmation and
 * describeDayDelta turn it into text in English, Japanese, Korean or a default language.
 * issueConfirmationToken makes a request that needs confirmation come back a second time carrying
 * a one-minute token tied to a fingerprint of that request. Pending tokens live in one static map
 * used by the synchronized instance methods, and saveSettings empties it when the stored rules
 * change.
 */
package app.ixrebex.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TimeZoneMode {

    /**
     * The synchronized methods lock on the instance they are called through, so every caller
     * touching pendingConfirmations has to go through this one shared instance to be mutually
     * excluded.
     */
    public static final TimeZoneMode INSTANCE = new TimeZoneMode();

    /**
     * Maps each issued token string to a value built from its request fingerprint and its expiry
     * in elapsed-realtime milliseconds. Being a LinkedHashMap, it iterates in insertion order, so
     * its first key is the oldest token, which is the one the 32-entry cap evicts.
     */
    public static final LinkedHashMap pendingConfirmations = new LinkedHashMap<>();

    /**
     * The zone is parsed first. An unknown or malformed ID makes ZoneId.of throw
     * DateTimeException, which is logged and answered with false; any other exception propagates
     * to the caller.
     */
    public static boolean isZoneAllowed(Context context, String zone) {
        try {
            ZoneId zoneId = ZoneId.of(zone);
            return TimeZoneUtils.tzNow(zoneId, null, 6).isAllowed(loadSettings(context));
        } catch (DateTimeException e) {
            Log.w("TimeZoneMode", "Invalid destination timezone: ".concat(zone), e);
            return false;
        }
    }

    /**
     * Compares one instant as seen in the destination zone and in the device's default zone. Bit 2
     * of mask replaces the given instant with now; with that bit clear the instant must be
     * non-null. An invalid destinationZone throws DateTimeException here. day_delta counts
     * calendar days between the two local dates, not 24-hour spans. For example, 23:30 on the 5th
     * on the device against 08:30 on the 6th at the destination gives 1, and warning becomes true.
     */
    public static G1.c_2 buildDateCheck(TimeZoneMode timeZoneMode, String destinationZone, Instant instant, int mask) {
        if ((mask & 2) != 0) {
            instant = Instant.now();
        }
        // The device side uses whatever the system default zone is at call time, so changing the
        // device zone changes day_delta for the same instant.
        ZoneId systemDefault = ZoneId.systemDefault();
        ZonedDateTime destinationTime = instant.atZone(ZoneId.of(destinationZone));
        ZonedDateTime deviceTime = instant.atZone(systemDefault);

        long dayDelta = ChronoUnit.DAYS.between(deviceTime.toLocalDate(), destinationTime.toLocalDate());
        G1.c_2 dateCheckObject = new G1.c_2();
        dateCheckObject.w("detected", true);
        dateCheckObject.w("warning", dayDelta != 0L);
        dateCheckObject.v(destinationZone, "destination_time_zone");
        dateCheckObject.v(destinationTime.toLocalDate().toString(), "destination_date");
        dateCheckObject.v(deviceTime.toLocalDate().toString(), "device_date");
        dateCheckObject.v(destinationTime.format(DateTimeFormatter.ofPattern("HH:mm")), "destination_time");
        dateCheckObject.v(dayDelta, "day_delta");
        ZoneId destinationZoneId = ZoneId.of(destinationZone);
        // The seconds value comes from TimeZoneUtils.computeEvaluation for the same instant and
        // default zone, so it agrees with the dates above. checkDestination compares it against a
        // one-hour buffer.
        dateCheckObject.v(TimeZoneUtils.computeEvaluation(destinationZoneId, instant, systemDefault).secondsUntilMidnight,
                "seconds_until_midnight");
        return dateCheckObject;
    }

    /**
     * Builds, shows and returns the cross-date dialog. When the response has no date_check, an
     * empty one is used, so the text fields fall back to their placeholders and the unverified
     * text replaces the date line. OK is wired to confirmed through ClickHandler, while the Cancel
     * button and the dialog's cancel listener are both wired to cancelled.
     */
    public static AlertDialog showDateConfirmation(Context context, G1.c_2 response, m1.a_2 confirmed, m1.a_2 cancelled) {
        Set set = UiTheme.THEMES;
        AlertDialog.Builder builder = UiTheme.createThemedDialogBuilder(context).setTitle("Pik Flyer");
        G1.c_2 dateCheck = response.q("date_check");
        if (dateCheck == null) {
            dateCheck = new G1.c_2();
        }
        String preferredLanguage = com.esri.core.geometry.J0_2.i(context);
        String deviceDate = dateCheck.t("device_date", "?");
        String destDate = dateCheck.t("destination_date", "?");
        String dayDeltaDesc = describeDayDelta(context, dateCheck);
        String destTime = dateCheck.t("destination_time", "");
        String destZone = dateCheck.t("destination_time_zone", "");

        // The line reads: device date, arrow, destination date, the relative-day label in
        // parentheses, destination time, then the zone on its own line. It is used only when the
        // check is detected.
        String firstLine = deviceDate + " \u2192 " + destDate + " (" + dayDeltaDesc + ") " + destTime + "\n" + destZone;

        String warningText;
        // The switch matches on String.hashCode ("en" is 3241, "ja" 3383, "ko" 3428) and then
        // confirms with equals. Any other language, including one whose hash collides, gets the
        // default text.
        switch (preferredLanguage.hashCode()) {
            case 3241:
                if (preferredLanguage.equals("en")) {
                    warningText = "This move may cross a date boundary. Moving into the future may forfeit today's game attempts. Continue?";
                } else {
                    warningText = "\u5373\u5c07\u8de8\u65e5\u79fb\u52d5\u3002\u98db\u5230\u672a\u4f86\u6709\u53ef\u80fd\u6703\u55aa\u5931\u7576\u5929\u904a\u6232\u6b21\u6578\u3002\u78ba\u5b9a\u7e7c\u7e8c\uff1f";
                }
                break;
            case 3383:
                if (preferredLanguage.equals("ja")) {
                    warningText = "\u65e5\u4ed8\u3092\u307e\u305f\u3050\u79fb\u52d5\u3067\u3059\u3002\u672a\u6765\u3078\u79fb\u52d5\u3059\u308b\u3068\u3001\u5f53\u65e5\u306e\u30b2\u30fc\u30e0\u5229\u7528\u56de\u6570\u3092\u5931\u3046\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002\u7d9a\u884c\u3057\u307e\u3059\u304b\uff1f";
                } else {
                    warningText = "\u5373\u5c07\u8de8\u65e5\u79fb\u52d5\u3002\u98db\u5230\u672a\u4f86\u6709\u53ef\u80fd\u6703\u55aa\u5931\u7576\u5929\u904a\u6232\u6b21\u6578\u3002\u78ba\u5b9a\u7e7c\u7e8c\uff1f";
                }
                break;
            case 3428:
                if (preferredLanguage.equals("ko")) {
                    warningText = "\ub0a0\uc9dc\uac00 \ub2e4\ub978 \uc9c0\uc5ed\uc73c\ub85c \uc774\ub3d9\ud569\ub2c8\ub2e4. \ubbf8\ub798\ub85c \uc774\ub3d9\ud558\uba74 \uc624\ub298\uc758 \uac8c\uc784 \ud69f\uc218\ub97c \uc783\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4. \uacc4\uc18d\ud560\uae4c\uc694?";
                } else {
                    warningText = "\u5373\u5c07\u8de8\u65e5\u79fb\u52d5\u3002\u98db\u5230\u672a\u4f86\u6709\u53ef\u80fd\u6703\u55aa\u5931\u7576\u5929\u904a\u6232\u6b21\u6578\u3002\u78ba\u5b9a\u7e7c\u7e8c\uff1f";
                }
                break;
            default:
                warningText = "\u5373\u5c07\u8de8\u65e5\u79fb\u52d5\u3002\u98db\u5230\u672a\u4f86\u6709\u53ef\u80fd\u6703\u55aa\u5931\u7576\u5929\u904a\u6232\u6b21\u6578\u3002\u78ba\u5b9a\u7e7c\u7e8c\uff1f";
                break;
        }
        String unverifiedText;
        // This switch and the next have no 3428 case, so "ko" reaches default, where its equals
        // check still picks the Korean text. The outcome for each language is the same as in the
        // first switch.
        switch (preferredLanguage.hashCode()) {
            case 3241:
                if (preferredLanguage.equals("en")) {
                    unverifiedText = "The destination timezone could not be verified.";
                    break;
                }
                unverifiedText = "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\u3002";
                break;
            case 3383:
                if (preferredLanguage.equals("ja")) {
                    unverifiedText = "\u76ee\u7684\u5730\u306e\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u3092\u78ba\u8a8d\u3067\u304d\u307e\u305b\u3093\u3002";
                    break;
                }
                unverifiedText = "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\u3002";
                break;
            default:
                if (preferredLanguage.equals("ko")) {
                    unverifiedText = "\ubaa9\uc801\uc9c0\uc758 \uc2dc\uac04\ub300\ub97c \ud655\uc778\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
                    break;
                }
                unverifiedText = "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\u3002";
                break;
        }
        String estimateNoteText;
        switch (preferredLanguage.hashCode()) {
            case 3241:
                if (preferredLanguage.equals("en")) {
                    estimateNoteText = "\nTimezone estimated from a nearby city.";
                    break;
                }
                estimateNoteText = "\n\u6642\u5340\u4f9d\u9130\u8fd1\u57ce\u5e02\u4f30\u7b97\u3002";
                break;
            case 3383:
                if (preferredLanguage.equals("ja")) {
                    estimateNoteText = "\n\u8fd1\u96a3\u90fd\u5e02\u304b\u3089\u63a8\u5b9a\u3057\u305f\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u3067\u3059\u3002";
                    break;
                }
                estimateNoteText = "\n\u6642\u5340\u4f9d\u9130\u8fd1\u57ce\u5e02\u4f30\u7b97\u3002";
                break;
            default:
                if (preferredLanguage.equals("ko")) {
                    estimateNoteText = "\n\uc778\uadfc \ub3c4\uc2dc\ub97c \uae30\uc900\uc73c\ub85c \ucd94\uc815\ud55c \uc2dc\uac04\ub300\uc785\ub2c8\ub2e4.";
                    break;
                }
                estimateNoteText = "\n\u6642\u5340\u4f9d\u9130\u8fd1\u57ce\u5e02\u4f30\u7b97\u3002";
                break;
        }
        // The estimate note is appended only when the estimated flag reads true, so it can follow
        // either the date line or the unverified text.
        String estimateNote = dateCheck.m("estimated", false) ? estimateNoteText : "";

        boolean detected = dateCheck.m("detected", false);
        // When detected is not true, the date line is replaced entirely by the unverified text,
        // but the cross-date warning is always appended after a blank line.
        String finalBody = (detected ? firstLine : unverifiedText) + estimateNote + "\n\n" + warningText;

        AlertDialog dialog = builder.setMessage(finalBody)
                .setPositiveButton(android.R.string.ok, new ClickHandler(confirmed))
                .setNegativeButton(android.R.string.cancel, new ConfirmOrCancelListener(cancelled, 1))
                .setOnCancelListener(new CancelListener(cancelled, 1)).create();

        // An Activity context shows an ordinary dialog. Any other context needs its window type
        // changed before show, and a null window is left untouched.
        if (!(context instanceof Activity)) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Without an activity the dialog has to be shown as an overlay window
                window.setType(Build.VERSION.SDK_INT >= 26 ? 2038 : 2002);
            }
        }
        // If show throws, the move is cancelled by running cancelled and a toast is shown. The
        // created dialog is still returned, so a returned dialog is not proof that it is on
        // screen.
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Log.e("TimeZoneMode", "Cannot show date confirmation; movement cancelled", e);
            cancelled.invoke();
            Toast.makeText(context, context.getString(2131821000), Toast.LENGTH_LONG).show();
        }
        return dialog;
    }

    /**
     * Turns day_delta into a relative label. The values -1, 0 and 1 pick indexes 0, 1 and 2 of the
     * language's yesterday/today/tomorrow list. Anything else, such as 2 or the Integer.MAX_VALUE
     * handed to o, returns the destination_date text instead.
     */
    public static String describeDayDelta(Context context, G1.c_2 dateCheck) {
        int dayDelta = dateCheck.o(Integer.MAX_VALUE, "day_delta");
        String preferredLanguage = com.esri.core.geometry.J0_2.i(context);
        List labels;
        switch (preferredLanguage.hashCode()) {
            case 3241:
                if (preferredLanguage.equals("en")) {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"Yesterday", "Today", "Tomorrow"});
                } else {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\u6628\u5929", "\u4eca\u5929", "\u660e\u5929"});
                }
                break;
            case 3383:
                if (preferredLanguage.equals("ja")) {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\u6628\u65e5", "\u4eca\u65e5", "\u660e\u65e5"});
                } else {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\u6628\u5929", "\u4eca\u5929", "\u660e\u5929"});
                }
                break;
            case 3428:
                if (preferredLanguage.equals("ko")) {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\uc5b4\uc81c", "\uc624\ub298", "\ub0b4\uc77c"});
                } else {
                    labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\u6628\u5929", "\u4eca\u5929", "\u660e\u5929"});
                }
                break;
            default:
                labels = kotlin.collections.CollectionsKt.listOf(new String[]{"\u6628\u5929", "\u4eca\u5929", "\u660e\u5929"});
                break;
        }
        // The range test must come before get, because dayDelta + 1 outside 0..2 would throw
        // IndexOutOfBoundsException.
        if (-1 > dayDelta || dayDelta >= 2) {
            return dateCheck.t("destination_date", "?");
        } else {
            return (String) labels.get(dayDelta + 1);
        }
    }

    /**
     * Returns null when the move is allowed. Otherwise it returns a failure result with a reason
     * code, a localized error and the original date check. The tests run in a fixed order. An
     * unverified check or a non-finite seconds value gives destination_timezone_unknown. Next,
     * unless near-midnight moves are allowed, 3600 seconds or less to destination midnight gives
     * destination_midnight_buffer: 3600 is blocked, 3601 moves on. Last, a day delta the rules
     * reject gives destination_date_disabled.
     */
    public static G1.c_2 checkDestination(Context context, G1.c_2 dateCheck) {
        String reason;
        Rules rules = loadSettings(context);
        Object secondsUntilMidnightObj = dateCheck.l("seconds_until_midnight");

        Number secondsUntilMidnight;
        if (secondsUntilMidnightObj instanceof Number) {
            secondsUntilMidnight = (Number) secondsUntilMidnightObj;
        } else {
            secondsUntilMidnight = null;
        }
        Object dayDelta = dateCheck.l("day_delta");
        // detected must be exactly Boolean.TRUE and the seconds value must be a Number. A string
        // such as "true", or a number stored as text, lands in destination_timezone_unknown.
        if (kotlin.jvm.internal.Intrinsics.areEqual(dateCheck.l("detected"), Boolean.TRUE) && secondsUntilMidnight != null) {
            double seconds = secondsUntilMidnight.doubleValue();
            if (!Double.isInfinite(seconds) && !Double.isNaN(seconds)) {
                if (!rules.allowNearMidnight && secondsUntilMidnight.doubleValue() <= 3600.0) {
                    reason = "destination_midnight_buffer";
                } else {
                    // Only Integer and Long day deltas are accepted. A Double, even 0.0, falls
                    // through to destination_date_disabled.
                    if ((dayDelta instanceof Integer || dayDelta instanceof Long)
                            && rules.allowsDayDelta(((Number) dayDelta).longValue())) {
                        return null;
                    }
                    reason = "destination_date_disabled";
                }
            } else {
                reason = "destination_timezone_unknown";
            }
        } else {
            reason = "destination_timezone_unknown";
        }

        String preferredLanguage = com.esri.core.geometry.J0_2.i(context);
        List messages;
        switch (preferredLanguage.hashCode()) {
            case 3241:
                if (preferredLanguage.equals("en")) {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"This destination reaches midnight within one hour. Choose another destination or route.",
                            "This destination is not in today. Allow yesterday or tomorrow in the main app settings first.",
                            "The destination timezone could not be verified. Choose another destination."});
                } else {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\u76ee\u7684\u5730\u4e00\u5c0f\u6642\u5167\u5373\u5c07\u8de8\u65e5\uff0c\u66ab\u4e0d\u958b\u653e\u3002\u8acb\u9078\u64c7\u5176\u4ed6\u5730\u9ede\u6216\u8def\u7dda\u3002",
                            "\u76ee\u7684\u5730\u4e0d\u662f\u4eca\u5929\uff0c\u8acb\u5148\u5728\u4e3b\u7a0b\u5f0f\u8a2d\u5b9a\u958b\u653e\u5c0d\u61c9\u7684\u6628\u5929\u6216\u660e\u5929\u3002",
                            "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\uff0c\u66ab\u4e0d\u958b\u653e\u6b64\u5730\u9ede\u3002"});
                }
                break;
            case 3383:
                if (preferredLanguage.equals("ja")) {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\u76ee\u7684\u5730\u306f1\u6642\u9593\u4ee5\u5185\u306b\u5348\u524d0\u6642\u3092\u8fce\u3048\u308b\u305f\u3081\u9078\u3079\u307e\u305b\u3093\u3002\u5225\u306e\u5834\u6240\u3084\u30eb\u30fc\u30c8\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044\u3002",
                            "\u76ee\u7684\u5730\u306f\u4eca\u65e5\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u306e\u8a2d\u5b9a\u3067\u6628\u65e5\u307e\u305f\u306f\u660e\u65e5\u306e\u5834\u6240\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                            "\u76ee\u7684\u5730\u306e\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u3092\u78ba\u8a8d\u3067\u304d\u306a\u3044\u305f\u3081\u9078\u3079\u307e\u305b\u3093\u3002"});
                } else {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\u76ee\u7684\u5730\u4e00\u5c0f\u6642\u5167\u5373\u5c07\u8de8\u65e5\uff0c\u66ab\u4e0d\u958b\u653e\u3002\u8acb\u9078\u64c7\u5176\u4ed6\u5730\u9ede\u6216\u8def\u7dda\u3002",
                            "\u76ee\u7684\u5730\u4e0d\u662f\u4eca\u5929\uff0c\u8acb\u5148\u5728\u4e3b\u7a0b\u5f0f\u8a2d\u5b9a\u958b\u653e\u5c0d\u61c9\u7684\u6628\u5929\u6216\u660e\u5929\u3002",
                            "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\uff0c\u66ab\u4e0d\u958b\u653e\u6b64\u5730\u9ede\u3002"});
                }
                break;
            case 3428:
                if (preferredLanguage.equals("ko")) {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\ubaa9\uc801\uc9c0\uac00 1\uc2dc\uac04 \uc774\ub0b4\uc5d0 \uc790\uc815\uc774 \ub418\uc5b4 \uc120\ud0dd\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\ub978 \uc7a5\uc18c\ub098 \uacbd\ub85c\ub97c \uc120\ud0dd\ud558\uc138\uc694.",
                            "\ubaa9\uc801\uc9c0\uac00 \uc624\ub298\uc774 \uc544\ub2d9\ub2c8\ub2e4. \uc571 \uc124\uc815\uc5d0\uc11c \uc5b4\uc81c \ub610\ub294 \ub0b4\uc77c\uc778 \ubaa9\uc801\uc9c0\ub97c \ud5c8\uc6a9\ud558\uc138\uc694.",
                            "\ubaa9\uc801\uc9c0\uc758 \uc2dc\uac04\ub300\ub97c \ud655\uc778\ud560 \uc218 \uc5c6\uc5b4 \uc120\ud0dd\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4."});
                } else {
                    messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\u76ee\u7684\u5730\u4e00\u5c0f\u6642\u5167\u5373\u5c07\u8de8\u65e5\uff0c\u66ab\u4e0d\u958b\u653e\u3002\u8acb\u9078\u64c7\u5176\u4ed6\u5730\u9ede\u6216\u8def\u7dda\u3002",
                            "\u76ee\u7684\u5730\u4e0d\u662f\u4eca\u5929\uff0c\u8acb\u5148\u5728\u4e3b\u7a0b\u5f0f\u8a2d\u5b9a\u958b\u653e\u5c0d\u61c9\u7684\u6628\u5929\u6216\u660e\u5929\u3002",
                            "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\uff0c\u66ab\u4e0d\u958b\u653e\u6b64\u5730\u9ede\u3002"});
                }
                break;
            default:
                messages = kotlin.collections.CollectionsKt.listOf(new String[]{"\u76ee\u7684\u5730\u4e00\u5c0f\u6642\u5167\u5373\u5c07\u8de8\u65e5\uff0c\u66ab\u4e0d\u958b\u653e\u3002\u8acb\u9078\u64c7\u5176\u4ed6\u5730\u9ede\u6216\u8def\u7dda\u3002",
                        "\u76ee\u7684\u5730\u4e0d\u662f\u4eca\u5929\uff0c\u8acb\u5148\u5728\u4e3b\u7a0b\u5f0f\u8a2d\u5b9a\u958b\u653e\u5c0d\u61c9\u7684\u6628\u5929\u6216\u660e\u5929\u3002",
                        "\u7121\u6cd5\u78ba\u8a8d\u76ee\u7684\u5730\u6642\u5340\uff0c\u66ab\u4e0d\u958b\u653e\u6b64\u5730\u9ede\u3002"});
                break;
        }

        // The reason picks its message by position: midnight buffer is 0, date disabled is 1 and
        // anything else is 2. Each language's list therefore has to keep that order.
        String error = (String) messages.get(reason.equals("destination_midnight_buffer") ? 0
                : reason.equals("destination_date_disabled") ? 1 : 2);
        G1.c_2 result = A1.u_2.k("success", false, "code", reason);
        result.v(error, "error");
        result.v(dateCheck, "date_check");
        return result;
    }

    /**
     * Each flag is true only when it is stored as Boolean.TRUE. A missing key, a string or any
     * other type counts as false.
     */
    public static Rules loadSettings(Context context) {
        Map<String, ?> all = context.getSharedPreferences("timezone_mode", 0).getAll();
        Object allowYesterday = all.get("allow_yesterday");
        Boolean bool = Boolean.TRUE;
        return new Rules(
            kotlin.jvm.internal.Intrinsics.areEqual(allowYesterday, bool),
            kotlin.jvm.internal.Intrinsics.areEqual(all.get("allow_tomorrow"), bool),
            kotlin.jvm.internal.Intrinsics.areEqual(all.get("allow_near_midnight"), bool)
        );
    }

    /**
     * Returns null when no confirmation is needed or when the request carries a matching token.
     * Otherwise it issues a fresh token and returns the cross_date_confirmation_required result. A
     * detected check without a warning passes at once, but an undetected check always goes through
     * the token path.
     */
    public final synchronized G1.c_2 issueConfirmationToken(String action, G1.c_2 request, G1.c_2 dateCheck) throws NoSuchAlgorithmException {
        if (dateCheck.m("detected", false) && !dateCheck.m("warning", false)) {
            return null;
        }
        G1.c_2 clone = new G1.c_2(request.toString());
        clone.A("date_confirmation");
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        String input = clone.toString();
        byte[] bytes = input.getBytes(kotlin.text.Charsets.UTF_8);
        // The fingerprint built next combines the action, this hex digest, and the detected,
        // destination_time_zone, device_date and destination_date values of dateCheck, passed
        // through b1.l_2.E0 with "|" and JsonEntryMapper. Changing the action or any other request
        // field therefore changes the fingerprint.
        byte[] digest = instance.digest(bytes);

        // Identifies the request independent of any previous confirmation token
        String fingerprint = action + "|" + collections.ByteUtils.toHex(digest, ValueMapper.HEX_BYTE_0) + "|"
                + b1.l_2.E0(kotlin.collections.CollectionsKt.listOf(new String[]{"detected", "destination_time_zone", "device_date", "destination_date"}),
                "|", new JsonEntryMapper(1, dateCheck), 30);

        // elapsedRealtime is monotonic and unaffected by wall-clock or time zone changes, so
        // expiry still holds if the user changes the device clock.
        long elapsedMs = SystemClock.elapsedRealtime();

        LinkedHashMap pending = pendingConfirmations;
        Set entries = pending.entrySet();
        // Drop expired confirmations
        kotlin.collections.CollectionsKt.removeAll(entries, new CutoffEntryFilter(1, elapsedMs));

        // The presented token is removed whether or not it matches, so each token works only once
        // and a mismatched or repeated submission gets a new one. A request without a token looks
        // up the empty string, which no UUID key equals.
        a1.d_2 removed = (a1.d_2) pending.remove(request.t("date_confirmation", ""));
        if (kotlin.jvm.internal.Intrinsics.areEqual(removed != null ? (String) removed.a : null, fingerprint)) {
            return null;
        }

        // Pending tokens are capped at 32 by evicting the oldest insertion before adding. A 33rd
        // outstanding token therefore invalidates the first one even if it has not expired.
        if (pending.size() >= 32) {
            Set keys = pending.keySet();
            pending.remove(kotlin.collections.CollectionsKt.first(keys));
        }

        String tokenStr = UUID.randomUUID().toString();
        // Tokens live for 60000 ms of elapsed realtime; the purge at the top of a later call drops
        // them after that.
        Long expiry = elapsedMs + 60000;
        pending.put(tokenStr, new a1.d_2(fingerprint, expiry));

        // success is false here, just as for a blocked move, so only the code and the
        // date_confirmation token tell a confirmation request apart from a refusal.
        G1.c_2 result = new G1.c_2();
        result.w("success", false);
        result.v("cross_date_confirmation_required", "code");
        result.v(dateCheck, "date_check");
        result.v(tokenStr, "date_confirmation");
        result.v("\u8acb\u78ba\u8a8d\u76ee\u7684\u5730\u65e5\u671f\u5f8c\u518d\u50b3\u9001\u3002", "error");
        return result;
    }

    /**
     * Gives short arrival text for a zone: the relative-day label, or the destination date,
     * followed by the destination's HH:mm. It uses now because mask 6 has bit 2 set. An invalid
     * zone throws DateTimeException here, unlike in isZoneAllowed.
     */
    public static String describeArrival(Context context, String zone) {
        G1.c_2 build = buildDateCheck(INSTANCE, zone, null, 6);
        return describeDayDelta(context, build) + " " + build.i("destination_time");
    }

    /**
     * Writes all three flags with commit, which is synchronous and reports failure; a failed write
     * becomes an IllegalStateException. It also deletes the enabled key. Pending tokens are
     * cleared only after a successful write, and only when the stored rules differed from the new
     * ones.
     */
    public final synchronized void saveSettings(Context context, Rules rules) {
        // The comparison is made before writing, because afterwards loadSettings would always
        // return the new rules.
        boolean unchanged = loadSettings(context).equals(rules);
        if (!context.getSharedPreferences("timezone_mode", 0).edit()
                .putBoolean("allow_yesterday", rules.allowYesterday)
                .putBoolean("allow_tomorrow", rules.allowTomorrow)
                .putBoolean("allow_near_midnight", rules.allowNearMidnight)
                .remove("enabled")
                .commit()) {
            throw new IllegalStateException("Unable to save timezone settings. Retry.");
        }
        if (!unchanged) pendingConfirmations.clear();
    }
}
