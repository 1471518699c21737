/*
 * Builds the overlay's themed dialogs for sharing a route, renaming or copying it, and picking
 * speed and loop count, and gives each dialog the system overlay window type. It also validates
 * route and special-walk category JSON, and generates seeded pattern routes around a center point
 * with a great-circle offset helper. Server error responses are turned into user text through an
 * error catalog that is read once from the app assets and cached in a static field. The class also
 * holds small helpers: BigDecimal parse errors, range coercion, permission and app-op checks, and
 * a ColorStateList lookup backed by the shared ColorCache. Concrete subclasses supply the abstract
 * task and slot methods at the end.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ColorStateListInflaterCompat;

import app.callbacks.BinaryFunction;
import app.callbacks.NoArgAction;
import app.callbacks.UnaryFunction;
import app.ixrebex.OverlayService;
import app.ixrebex.IxrebexBridge;
import app.ixrebex.R;
import app.tasks.ColorCache;
import app.tasks.ColorCacheEntry;
import app.tasks.ColorStateListLoader;
import app.tasks.ResourceKey;
import collections.ArrayUtils;
import collections.CollectionUtils;
import collections.ListUtils;
import com.esri.core.geometry.J0_2;
import common.ErrorCatalog;
import compat.AppOpsApi;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import compat.AppOpsHelper;
import compat.ContextHolder;
import compat.NotificationPermission;
import kotlinx.coroutines.Job;
import coroutines.RootJob;
import coroutines.StandaloneJob;
import execution.ExecutionContext;
import json.JsonArray;
import json.JsonObject;
import listeners.RouteDialogCheckedListener;
import numeric.BigDecimalMath;
import ranges.ClosedSpan;
import ranges.Progression;
import ranges.ProgressionIterator;
import kotlin.sequences.Sequence;
import sequences.IteratorSequence;
import sequences.Sequences;
import support.MainDispatcherHolder;
import support.StringFormat;
import sync.Match;
import sync.Slot;
import sync.Task;
import text.MatchGroups;
import kotlin.text.StringsKt;
import text.StringUtils;
import kotlin.text.Charsets;
import input.SpeedPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;

/**
 * Route dialogs and assorted helpers used by the overlay.
 */
public abstract class RouteDialogs {

    /**
     * Lazily filled cache of the parsed error catalog, shared by all callers. It is volatile so a
     * catalog set on one thread is seen by others. It stays null after a failed read, so the next
     * call tries the asset again.
     */
    public static volatile ErrorCatalog errorCatalog;

    /**
     * Resolves display text for an error response. The catalog is loaded first if needed. zh-TW
     * users get the response's own text. Other locales look up the response's codes in the catalog
     * and fall back to the given string when nothing usable is found.
     */
    public static String localizeError(Context context, JsonObject response, String fallback) {
        String locale = J0_2.i(context);
        ErrorCatalog cachedCatalog = errorCatalog;

        // Two threads may both see null and each parse the asset; the last write wins, and both
        // catalogs hold the same data.
        if (cachedCatalog == null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("static/error-catalog.json"), Charsets.UTF_8), 8192);
                try {
                    String json = J0_2.A(reader);
                    cachedCatalog = parseErrorCatalog(json);
                } catch (Throwable throwable) {
                    // The reader and the throwable are handed to a helper before rethrowing, so
                    // the outer catch still logs the failure and the method carries on.
                    J0_2.b(reader, throwable);
                    throw throwable;
                }
                reader.close();
                // The cache is published only after a full parse and close, so other threads never
                // see a partly built catalog.
                errorCatalog = cachedCatalog;
            } catch (Exception exception) {
                Log.e("NativeErrorText", "Unable to read the error catalog", exception);
                // A failed read is not fatal: the zh-TW path still works, and every other locale
                // returns the fallback below.
                cachedCatalog = null;
            }
        }

        // A null response gives the fallback even when the catalog loaded fine.
        if (response == null) return fallback;

        // For zh-TW the catalog is bypassed. The first non-empty trimmed value among error,
        // message and detail is returned, in that order. For example, a blank error and a message
        // of "timeout" gives "timeout".
        if (locale.equals("zh-TW")) {
            List<String> keys = ArrayUtils.asList("error", "message", "detail");
            List<String> candidates = new ArrayList<>(CollectionUtils.sizeOrDefault(keys));
            for (String key : keys) {
                candidates.add(StringsKt.trim(response.optString(key, "")).toString());
            }

            for (String candidate : candidates) {
                if (candidate.length() > 0) return candidate;
            }
            return fallback;
        }

        // Every locale except zh-TW needs the catalog, so a failed load ends here with the
        // fallback.
        if (cachedCatalog == null) return fallback;

        String code = response.optString("code", "");
        String uiWarning = response.optString("ui_warning", "");
        JsonObject ios = response.optObject("ios");
        String iosCode = ios != null ? ios.optString("code", "") : null;
        if (iosCode == null) iosCode = "";
        JsonObject diagnostic = response.optObject("diagnostic");
        String diagCode = diagnostic != null ? diagnostic.optString("code", "") : null;

        ErrorEntry entry = null;
        // Candidates are tried in priority order: top-level code, ui_warning, ios.code, then
        // diagnostic.code. Missing values become empty strings, so they still go through the
        // lookup.
        for (String candidateCode : (List<String>) ArrayUtils.asList(code, uiWarning, iosCode, diagCode != null ? diagCode : "")) {
            ErrorEntry found = (ErrorEntry) ((LinkedHashMap) cachedCatalog.entries).get(candidateCode);
            // A hit whose public code is PKF-9000 is skipped and the search moves on to the next
            // candidate code.
            if (found != null && !found.publicCode.equals("PKF-9000")) {
                entry = found;
                break;
            }
        }

        if (entry == null) return fallback;

        // The message for the exact locale tag is tried first, then English. If an entry has
        // neither, the fallback is returned.
        String message = (String) entry.messages.get(locale);
        if (message == null) {
            message = (String) entry.messages.get("en");
            if (message == null) return fallback;
        }

        // The result has the form "PKF-1234 — message", with an em dash between the public code
        // and the text.
        return entry.publicCode + " — " + message;
    }

    /**
     * Turns the catalog JSON into a map from each internal code to its entry. Each entry holds a
     * public code and its per-locale messages. Several internal codes share one ErrorEntry object.
     */
    public static ErrorCatalog parseErrorCatalog(String json) {
        Map<String, ErrorEntry> entriesByCode = new LinkedHashMap<>();
        JsonArray entriesArray = new JsonObject(json).getArray("entries");
        int size = entriesArray.items.size();

        for (int i = 0; i < size; i++) {
            JsonObject entryObj = entriesArray.getObject(i);
            JsonObject messagesObj = entryObj.getObject("messages");

            // Every key of the messages object is copied in iteration order into a LinkedHashMap
            // keyed by locale tag.
            Iterator<String> keysIter = messagesObj.keys();
            Sequence sequence = Sequences.asSequence(keysIter);
            LinkedHashMap<String, String> messages = new LinkedHashMap<>();
            for (Iterator keyIterator = ((IteratorSequence) sequence).iterator(); keyIterator.hasNext();) {
                String key = (String) keyIterator.next();
                messages.put(key, messagesObj.getString(key));
            }

            ErrorEntry entry = new ErrorEntry(entryObj.getString("public_code"), messages);
            JsonArray internalCodes = entryObj.getArray("internal_codes");
            int codeSize = internalCodes.items.size();
            for (int j = 0; j < codeSize; j++) {
                // If an internal code appears in more than one entry, the later entry replaces the
                // earlier one in the map.
                entriesByCode.put(internalCodes.getString(j), entry);
            }
        }

        return new ErrorCatalog(entriesByCode, 29);
    }

    /**
     * Parses a slice of a char array as a BigDecimal. Any ArithmeticException or
     * NumberFormatException is rethrown as a NumberFormatException that quotes the offending text,
     * shortened past 1000 chars.
     */
    public static BigDecimal parseBigDecimal(char[] chars, int offset, int length) {
        try {
            // Short inputs go straight to the JDK parser
            if (length < 500) {
                return new BigDecimal(chars, offset, length);
            }
            // Inputs of 500 chars or more go to the separate large-number parser.
            return BigDecimalMath.parseLarge(chars, offset, length);
        } catch (ArithmeticException | NumberFormatException e) {
            throw numberFormatErrorForChars(e, chars, offset, length);
        }
    }

    /**
     * Rounds to the nearest int, clamping to the int range.
     *
     * @return The rounded integer.
     * @throws IllegalArgumentException if the value is NaN.
     */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        } else if (value > Double.valueOf(Integer.MAX_VALUE)) {
            return Integer.MAX_VALUE;
        } else {
            // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. Its long result fits
            // in an int here because the out-of-range values are already clamped, for example
            // 3.0e9 gives Integer.MAX_VALUE.
            return value < Double.valueOf(Integer.MIN_VALUE) ? Integer.MIN_VALUE : (int) Math.round(value);
        }
    }

    /**
     * Shows the share dialog for a route. The dialog holds the share text with the encoded route,
     * a checkbox and a live status line. Copy works at once. The web-copy button starts disabled
     * and depends on the checkbox. A coroutine scope created here is handed to the web-copy and
     * dismiss listeners.
     */
    public static AlertDialog showRouteShareDialog(OverlayService service, JsonObject route) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(service, R.style.Theme_App_Dialog_Alert);
        UiTheme.applyTheme(wrapper, UiTheme.loadSavedTheme(wrapper));
        n1.n_2 message = new n1.n_2();
        String routeCode = RouteShareCodec.encodeSharedRoute(route);
        // The share text is the name line, then a meta line with speed converted from m/s to km/h
        // (×3.6, so 5 m/s shows as 18) and the repeat count, then a fixed web address, a blank
        // line and the encoded route. It sits in a holder object so the listeners can read it.
        message.a = service.getString(R.string.share_route_message, route.getString("name")) + '\n' + service.getString(R.string.share_route_message_meta, Double.valueOf(route.getDouble("speed") * 3.6d), Integer.valueOf(route.optInt(1, "repeat_count"))) + "\nhttps://www.walkroutes.example/\n\n" + routeCode;
        n1.n_2 dialogLinkUrl = new n1.n_2();
        // The scope context is built on the main dispatcher's immediate variant, so work launched
        // in it can touch the views directly.
        ExecutionContext scopeContext = J0_2.y(new RootJob(), MainDispatcherHolder.dispatcher.immediate);
        // Give the scope its own job when the context carries none
        A1.c_2 routeHolder = new A1.c_2(scopeContext.get(Job.Key) == null ? scopeContext.plus(new StandaloneJob()) : scopeContext);
        TextView messageView = new TextView(wrapper);
        messageView.setText((CharSequence) message.a);
        messageView.setTextIsSelectable(true);
        messageView.setTextSize(14.0f);
        CheckBox disableTtsCheckbox = new CheckBox(wrapper);
        disableTtsCheckbox.setText(R.string.share_route_disable_tts);
        TextView linkStatusText = new TextView(wrapper);
        // Mode 1 is a polite live region, so screen readers announce status text set later without
        // interrupting.
        linkStatusText.setAccessibilityLiveRegion(1);
        LinearLayout layout = new LinearLayout(wrapper);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Twelve density-independent pixels are converted to pixels, for example 24 px at density
        // 2.0.
        int padding = (int) (12 * layout.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        TextView heading = new TextView(wrapper);
        heading.setText(R.string.share_route_heading);
        layout.addView(heading);
        // Text over 8000 chars gets a warning line above it, placed before the message view so it
        // appears first.
        if (((String) message.a).length() > 8000) {
            TextView warningView = new TextView(wrapper);
            warningView.setText(R.string.share_route_too_long_to_link);
            layout.addView(warningView);
        }
        layout.addView(messageView);
        layout.addView(disableTtsCheckbox);
        layout.addView(linkStatusText);
        ScrollView scrollView = new ScrollView(wrapper);
        scrollView.addView(layout);

        AlertDialog.Builder builder =
                UiTheme.createThemedDialogBuilder(wrapper)
                        .setTitle(R.string.share_route_title)
                        .setView(scrollView)
                        .setPositiveButton(R.string.share_route_copy, null)
                        .setNeutralButton(R.string.share_route_copy_web, null)
                        .setNegativeButton(android.R.string.cancel, null);
        AlertDialog shareDialog = builder.create();
        // The dismiss listener receives the same scope holder that the web-copy listener uses.
        shareDialog.setOnDismissListener(new DismissListener(routeHolder, 2));
        Window dialogWindow = shareDialog.getWindow();
        if (dialogWindow != null) {
            // TYPE_APPLICATION_OVERLAY (2038) on Android O and later, TYPE_PHONE (2002) before it.
            // This lets the dialog show from a service over other apps. It must be set before
            // show().
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002);
        }
        // AlertDialog creates its buttons only in show(), so the getButton calls below depend on
        // this order.
        shareDialog.show();
        Button webShareButton = shareDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The web-copy button starts disabled. The checkbox listener takes this button, so
        // toggling the box is what changes its state.
        webShareButton.setEnabled(false);
        disableTtsCheckbox.setOnCheckedChangeListener(new RouteDialogCheckedListener(webShareButton, 1));
        // The web-copy listener takes the link-url holder, the status line, the checkbox, the
        // scope and the message holder and view, so it can read the choices and write results back
        // into them.
        webShareButton.setOnClickListener(new ShareClickListener(
                dialogLinkUrl,
                service,
                linkStatusText,
                webShareButton,
                disableTtsCheckbox,
                routeHolder,
                message,
                messageView,
                G1.c_2.of(route)));
        // The positive button was built with a null listener and gets its own listener here, after
        // show(). AlertDialog's default behaviour of dismissing on click therefore does not apply
        // to it.
        shareDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new RouteShareClickListener(service, message, shareDialog));
        return shareDialog;
    }

    /**
     * Formats a point as "lat, lng" with five decimals. Locale.ROOT keeps the dot as the decimal
     * separator, for example "25.03300, 121.56540".
     */
    public static String formatLatLng(JsonObject point) {
        String str;
        str = String.format(Locale.ROOT, "%.5f, %.5f", Arrays.copyOf(new Object[]{Double.valueOf(point.getDouble("lat")), Double.valueOf(point.getDouble("lng"))}, 2));
        return str;
    }

    public static String getPointLabel(JsonObject point) {
        // A label that is blank after trimming falls back to the formatted coordinates.
        String label = StringsKt.trim(point.optString("label", "")).toString();
        return StringUtils.isBlank(label) ? formatLatLng(point) : label;
    }

    /**
     * Shows the dialog as an overlay at a width that fits the screen, then posts a runnable to the
     * decor view with that width and density.
     */
    public static void showDialogAtWidth(
            Context context, float density, AlertDialog shareDialog) {
        int width;
        Window dialogWindow = shareDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002);
        }
        shareDialog.show();
        // The preferred width is 320 dp. It is capped at the screen width minus 24 dp. At density
        // 2.0 on a 1080 px screen, min(640, 1032) = 640. On a 600 px screen, min(640, 552) = 552.
        int preferredWith = (int) (320 * density);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        width = Math.min(preferredWith, screenWidth - ((int) (24.0f * density)));
        Window dialogWindow2 = shareDialog.getWindow();
        if (dialogWindow2 != null) {
            // The width is applied after show(); -2 is WRAP_CONTENT, so the height follows the
            // content.
            dialogWindow2.setLayout(width, -2);
        }
        Window dialogWindow3 = shareDialog.getWindow();
        if (dialogWindow3 != null) {
            View decorView = dialogWindow3.getDecorView();
            if (decorView != null) {
                // The post runs after the window's next layout pass, so the runnable sees the
                // dialog as it was laid out at this width.
                decorView.post(new DecorRunnable(context, shareDialog, width, density));
            }
        }
    }

    public static TextView createDialogText(ContextThemeWrapper wrapper, float size, int color) {
        TextView textView = new TextView(wrapper);
        textView.setTextSize(size);
        textView.setTextColor(color);
        return textView;
    }

    /**
     * Shows a dialog for naming a route. The dialog edits a copy of the route, and the show
     * listener receives the copy, the input field, the bridge and the onSaved action.
     */
    public static AlertDialog showRouteNameDialog(
            Context context,
            JsonObject inputRoute,
            IxrebexBridge bridge,
            boolean promptForNameOnly,
            boolean expectingDuplicate,
            NoArgAction onSaved) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_App_Dialog_Alert);
        UiTheme.applyTheme(wrapper, UiTheme.loadSavedTheme(wrapper));
        // The route is copied through a JSON round-trip so edits never touch the caller's object.
        JsonObject route = new JsonObject(inputRoute.toString());
        // When expectingDuplicate is false, the id is removed from the copy.
        if (!expectingDuplicate) route.remove("id");

        EditText nameInput = new EditText(wrapper);
        nameInput.setSingleLine(true);
        // The 80-char limit matches the 1–80 char name rule in validateRoute.
        nameInput.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(80)});
        nameInput.setHint(context.getString(R.string.route_name_hint));
        nameInput.setContentDescription(nameInput.getHint());
        nameInput.setText(route.optString("name", ""));
        // The whole existing name is selected, so typing replaces it.
        nameInput.selectAll();

        // OK is created with no listener; RouteDialogShowListener receives the dialog and the
        // input when the dialog is shown.
        AlertDialog.Builder builder =
                UiTheme.createThemedDialogBuilder(wrapper)
                        .setTitle(
                                expectingDuplicate
                                        ? R.string.copy_route_name_title
                                        : R.string.rename_route_prompt)
                        .setView(nameInput)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // Only promptForNameOnly dialogs get the overlay window type; otherwise the dialog uses
        // the given context's normal window.
        if (promptForNameOnly) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setType(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002);
            }
        }
        dialog.setOnShowListener(
                new RouteDialogShowListener(dialog, nameInput, context, route, bridge, onSaved));
        dialog.show();
        return dialog;
    }

    /**
     * Adds a labelled speed spinner to the layout and returns it together with its list of speeds
     * in m/s. The list index matches the spinner position, so callers can map a selection back to
     * a speed.
     */
    public static SpeedPicker createSpeedSpinner(Context context, LinearLayout layout, double currentSpeedMps) {
        // Only finite speeds from 0.3 to 30 m/s are kept as the preset; anything else, including
        // NaN, falls back to 5.0 m/s.
        Double presetSpeed = !Double.isInfinite(currentSpeedMps) && !Double.isNaN(currentSpeedMps) && 0.3d <= currentSpeedMps && currentSpeedMps <= 30.0d ? currentSpeedMps : null;
        double selectedSpeed = presetSpeed != null ? presetSpeed : 5.0d;
        // The selected speed is appended to the five fixed options, then duplicates are removed.
        // With 3.0 the list is 1.4, 2.5, 5.0, 10.0, 18.0, 3.0; with 5.0 it keeps five items.
        List<Double> speedOptions = ListUtils.toList(ListUtils.distinct(ListUtils.plusElement(ArrayUtils.asList(new Double[]{1.4, 2.5, 5.0, 10.0, 18.0}), selectedSpeed)));

        TextView speedLabel = new TextView(context);
        speedLabel.setText(R.string.settings_speed);
        layout.addView(speedLabel);

        Spinner spinner = new Spinner(context);
        ArrayList<String> labels = new ArrayList<>(CollectionUtils.sizeOrDefault(speedOptions));
        Iterator<Double> optionIterator = speedOptions.iterator();
        while (optionIterator.hasNext()) {
            Object option = optionIterator.next();
            String str;
            Object[] objArr = new Object[1];
            objArr[0] = Double.valueOf(((Number) option).doubleValue() * 3.6d);
            str = String.format(Locale.ROOT, "%.1f", Arrays.copyOf(objArr, 1));
            // Labels show km/h with one decimal, for example 1.4 m/s gives "5.0 km/h" and 18 m/s
            // gives "64.8 km/h".
            labels.add(str + " km/h");
        }
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        // The selected speed is always in the list because it was appended above, so indexOf never
        // returns -1 here.
        spinner.setSelection(speedOptions.indexOf(Double.valueOf(selectedSpeed)));
        // A 48 dp minimum height keeps the spinner large enough to tap.
        spinner.setMinimumHeight((int) (48 * spinner.getResources().getDisplayMetrics().density));
        spinner.setContentDescription(context.getString(R.string.settings_speed));
        layout.addView(spinner);
        return new SpeedPicker(spinner, speedOptions);
    }

    /**
     * Returns a progression with the same ends as the span and the given step size, keeping the
     * span's direction. For example, a step-(-1) span with step 3 gives step -3. Zero or negative
     * steps are rejected.
     */
    public static Progression withStep(ClosedSpan range, int step) {
        int negativeStep;

        if (!(step > 0)) {
            throw new IllegalArgumentException("Step must be positive, was: " + Integer.valueOf(step) + ".");
        }
        int currentStep = range.step;
        if (currentStep > 0) {
            negativeStep = step;
        } else {
            negativeStep = -step;
        }

        return new Progression(range.first, range.last, negativeStep);
    }

    /**
     * Builds the span start..toExclusive-1. For example, (0, 3) gives 0..2. When toExclusive is
     * Integer.MIN_VALUE, subtracting one would overflow, so the empty span is returned instead.
     */
    public static ClosedSpan toRangeExclusive(int start, int toExclusive) {
        return toExclusive <= Integer.MIN_VALUE ? ClosedSpan.EMPTY : new ClosedSpan(start, toExclusive - 1, 1);
    }

    /**
     * Checks a route object and returns a new object holding only name, points, speed, loop,
     * source and repeat_count, with defaults for missing fields. Any other input fields are
     * dropped. The first rule that fails throws IllegalArgumentException.
     */
    public static JsonObject validateRoute(JsonObject input) {
        ArrayList pointsArr;
        Object name = input.opt("name");
        if (name == null) {
            // A missing name takes a fixed default; present but non-string names fail the check
            // below.
            name = "未命名路線";
        }
        if (!(name instanceof String)) {
            throw new IllegalArgumentException("Route name must contain 1-80 characters.");
        }

        // Length is measured after trimming, so "   " fails and an 80-char name padded with spaces
        // passes.
        int nameLength = StringsKt.trim((String) name).toString().length();
        if (!(1 <= nameLength && nameLength < 81)) {
            throw new IllegalArgumentException("Route name must contain 1-80 characters.");
        }

        JsonArray points = input.optArray("points");
        // Between 2 and 20000 points are allowed.
        if (points == null || !(2 <= (pointsArr = points.items).size() && pointsArr.size() < 20001)) {
            throw new IllegalArgumentException("Route must contain 2-20000 points.");
        }

        JsonArray safePoints = new JsonArray();
        int coordinateCount = pointsArr.size();
        // Each point must have numeric, finite lat in [-90, 90] and lng in [-180, 180]. The copied
        // point holds just those two values as doubles, so extra point fields are dropped.
        for (int coordinateIndex = 0; coordinateIndex < coordinateCount; ++coordinateIndex) {
            JsonObject point = points.getObject(coordinateIndex);

            Object latRaw = point.opt("lat");
            Object lngRaw = point.opt("lng");

            if (latRaw instanceof Number && lngRaw instanceof Number) {
                Number latNumber = (Number) latRaw;
                double lat = latNumber.doubleValue();

                if (!Double.isInfinite(lat) && !Double.isNaN(lat)) {
                    Number lngNumber = (Number) lngRaw;
                    double lng = lngNumber.doubleValue();

                    if (!Double.isInfinite(lng) && !Double.isNaN(lng)) {
                        double finiteLat = latNumber.doubleValue();

                        if (-90.0d <= finiteLat && finiteLat <= 90.0d) {
                            double finiteLng = lngNumber.doubleValue();

                            if (-180.0d <= finiteLng && finiteLng <= 180.0d) {
                                JsonObject safePoint = new JsonObject();
                                safePoint.put(latNumber.doubleValue(), "lat");
                                safePoint.put(lngNumber.doubleValue(), "lng");
                                safePoints.add(safePoint);
                                continue;
                            }
                        }
                    }
                }
            }
            // The error names the point 1-based, so a bad first point reports "Invalid route point
            // 1.".
            String pointError = StringFormat.concatInt("Invalid route point ", coordinateIndex + 1, ".");
            throw new IllegalArgumentException(pointError.toString());
        }

        Object speedRaw = input.opt("speed");
        if (speedRaw == null) {
            // Speed defaults to 5.0 m/s and must be a finite number in [0.1, 50].
            speedRaw = 5.0d;
        }
        if (!(speedRaw instanceof Number)) {
            throw new IllegalArgumentException("Route speed must be between 0.1 and 50 m/s.");
        }

        Number finiteSpeedCheck = (Number) speedRaw;
        double finiteSpeed = finiteSpeedCheck.doubleValue();
        if (Double.isInfinite(finiteSpeed) || Double.isNaN(finiteSpeed)) {
            throw new IllegalArgumentException("Route speed must be between 0.1 and 50 m/s.");
        }

        double speedValue = finiteSpeedCheck.doubleValue();
        if (!(0.1d <= speedValue && speedValue <= 50.0d)) {
            throw new IllegalArgumentException("Route speed must be between 0.1 and 50 m/s.");
        }

        Object loopRaw = input.opt("loop");
        if (loopRaw == null) {
            loopRaw = Boolean.FALSE;
        }
        if (!(loopRaw instanceof Boolean)) {
            throw new IllegalArgumentException("Route loop must be true or false.");
        }

        Object repeatRaw = input.opt("repeat_count");
        if (repeatRaw == null) {
            repeatRaw = 1;
        }
        int repeatInt;
        // repeat_count must be an Integer instance, so a Long or Double such as 3.0 is rejected
        // even when the value is in range. The accepted range is 1..100.
        if (!(repeatRaw instanceof Integer) || !(1 <= (repeatInt = ((Number) repeatRaw).intValue()) && repeatInt < 101)) {
            throw new IllegalArgumentException("Route repeat_count must be an integer from 1 to 100.");
        }

        Object sourceRaw = input.opt("source");
        if (sourceRaw == null) {
            sourceRaw = "walk";
        }
        // Source defaults to "walk" and must be a string of at most 40 chars.
        if (!(sourceRaw instanceof String) || ((String) sourceRaw).length() > 40) {
            throw new IllegalArgumentException("Invalid route source.");
        }

        JsonObject validated = new JsonObject();
        // The name is stored trimmed, so the checked length and the saved value agree.
        String trimmedName = StringsKt.trim((String) name).toString();
        validated.put(trimmedName, "name");
        validated.put(safePoints, "points");
        validated.put(speedValue, "speed");
        validated.putBoolean("loop", (Boolean) loopRaw);
        validated.put(sourceRaw, "source");
        validated.put(repeatInt, "repeat_count");
        return validated;
    }

    /**
     * Checks a category list and throws on the first problem. It allows at most 64 categories.
     * Each id must already be in normalized form and appear only once. "enabled", when present,
     * must be boolean. Labels must exist for zh-TW, en, ja and ko. It returns nothing.
     */
    public static void validateCategories(JsonArray categories) {
        if (categories.items.size() > 64) throw new IllegalArgumentException("Special-walk catalog exceeds 64 categories");

        Set<String> seen = new LinkedHashSet<>();
        int size = categories.items.size();

        for (int i = 0; i < size; ++i) {
            JsonObject category = categories.getObject(i);
            String id = category.getString("id");
            // Valid and unique category ID
            if (!Objects.equals(CityDataValidator.normalizeCategory(id), id) || !seen.add(id)) {
                throw new IllegalArgumentException("Invalid or duplicate special-walk category");
            }
            // Validate enabled boolean
            if (category.fields.containsKey("enabled")) {
                if (!(category.get("enabled") instanceof Boolean)) {
                    throw new IllegalArgumentException("Category enabled must be boolean");
                }
            }

            // Labels must be clean printable strings
            JsonObject names = category.getObject("names");
            // All four languages are required, so a category missing its ko label fails even if
            // the others are valid.
            for (String language : (List<String>) ArrayUtils.asList("zh-TW", "en", "ja", "ko")) {
                boolean validLabel;
                Object val = names.get(language);
                if (val instanceof String && !StringUtils.isBlank((CharSequence) val) && ((String) val).length() <= 80) {
                    validLabel = true;
                    // Verify no control chars or tags
                    for (int j = 0; j < ((CharSequence) val).length(); j++) {
                        char c = ((CharSequence) val).charAt(j);
                        // Chars below 32, '<' (60) and '>' (62) are rejected, so "Park<b>" fails.
                        if (c < 32 || c == 60 || c == 62) { validLabel = false; break; }
                    }
                } else {
                    validLabel = false;
                }
                if (!validLabel) {
                    throw new IllegalArgumentException(("Invalid category label: " + language).toString());
                }
            }
        }
    }

    /**
     * Returns the special-walk areas whose decorCategory is one of the given categories' ids.
     */
    public static JsonArray filterDecorsByCategories(JsonObject route, JsonArray categories) {
        int size = categories.items.size();
        // The indices 0..size-1 are walked to collect every category id.
        Progression indices = toRangeExclusive(0, size);
        ArrayList<String> categoryIds = new ArrayList<>(CollectionUtils.sizeOrDefault(indices));
        ProgressionIterator indexIterator = indices.iterator();
        while (indexIterator.hasNext) {
            categoryIds.add(categories.getObject(indexIterator.nextInt()).getString("id"));
        }
        Set<String> allowedIds = ListUtils.toSet(categoryIds);
        JsonArray decors = collectSpecialWalkAreas(route);

        JsonArray result = new JsonArray();
        int decorCount = decors.items.size();
        for (int i = 0; i < decorCount; ++i) {
            JsonObject d = decors.getObject(i);
            // An area without decorCategory is tested as the empty string.
            if (allowedIds.contains(d.optString("decorCategory", ""))) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Builds the BigDecimal error message for a string. Inputs up to 1000 chars are quoted whole;
     * longer ones show the first 1000 and the original length. For example, a 1500-char input
     * shows "(truncated to 1000 chars (from 1500))".
     */
    public static NumberFormatException numberFormatError(
            RuntimeException runtimeException, String input) {
        // A cause without a message gets the generic text "Not a valid number representation".
        String forMessage =
                (runtimeException.getMessage() != null)
                        ? runtimeException.getMessage()
                        : "Not a valid number representation";
        int len = input.length();
        String valueDesc = (len <= 1000) ? ("\"" + input + "\"")
                : String.format("\"%s\" (truncated to %d chars (from %d))",
                        input.substring(0, 1000), 1000, len);
        return new NumberFormatException("Value " + valueDesc
                + " can not be deserialized as `java.math.BigDecimal`"
                + ", reason: " + " " + forMessage);
    }

    /**
     * Same as numberFormatError but for the len chars starting at offset. Only the quoted part, at
     * most 1000 chars, is copied into a String.
     */
    public static NumberFormatException numberFormatErrorForChars(
            RuntimeException runtimeException, char[] input, int offset, int len) {
        String forMessage =
                (runtimeException.getMessage() != null)
                        ? runtimeException.getMessage()
                        : "Not a valid number representation";
        String valueDesc = (len <= 1000)
                ? ("\"" + new String(input, offset, len) + "\"")
                : String.format("\"%s\" (truncated to %d chars (from %d))",
                        new String(input, offset, 1000), 1000,
                        len);
        return new NumberFormatException("Value " + valueDesc
                + " can not be deserialized as `java.math.BigDecimal`"
                + ", reason: " + " " + forMessage);
    }

    /**
     * Matcher.find(int) resets the matcher and searches from startIndex. A miss returns null
     * instead of an empty group set.
     */
    public static MatchGroups findGroup(Matcher matchResult, int startIndex, String input) {
        if (!matchResult.find(startIndex)) {
            return null;
        }
        return new MatchGroups(matchResult, input);
    }

    /**
     * Joins specialWalkAreas and, when present, specialWalkExtraAreas into one new array, keeping
     * that order.
     */
    public static JsonArray collectSpecialWalkAreas(JsonObject route) {
        JsonArray jsonArray = new JsonArray();
        JsonArray legacy = route.getArray("specialWalkAreas");
        JsonArray extras = route.fields.containsKey("specialWalkExtraAreas") ? route.getArray("specialWalkExtraAreas") : new JsonArray();

        Iterable<JsonArray> sources = ArrayUtils.asList(legacy, extras);
        int total = 0;
        for (JsonArray arr : sources) total += arr.items.size();

        // The combined size is checked before any copying, so over 1000 areas throws and builds
        // nothing, for example 900 plus 200.
        if (total > 1000) throw new IllegalArgumentException("Too many special walking areas");

        for (JsonArray arr : sources) {
            int count = arr.items.size();
            for (int i = 0; i < count; ++i) jsonArray.add(arr.getObject(i));
        }
        return jsonArray;
    }

    /**
     * Appends one value using the transform when given. Otherwise CharSequences and Characters are
     * appended directly and anything else as String.valueOf.
     */
    public static void appendValue(StringBuilder sb, Object value, UnaryFunction transform)
            throws IOException {
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(value));
        } else if (value == null) {
            // StringBuilder appends a null CharSequence as the four chars "null".
            sb.append((CharSequence) null);
        } else if (value instanceof CharSequence) {
            sb.append((CharSequence) value);
        } else if (value instanceof Character) {
            sb.append(((Character) value).charValue());
        } else {
            sb.append(String.valueOf(value));
        }
    }

    /**
     * Throws unless radix is in Character.MIN_RADIX..MAX_RADIX, that is 2..36, and names that
     * range in the message.
     */
    public static void checkRadix(int radix) {
        Progression validRange = new ClosedSpan(Character.MIN_RADIX, Character.MAX_RADIX, 1);

        if (Character.MIN_RADIX > radix || radix > validRange.last) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new ClosedSpan(Character.MIN_RADIX, Character.MAX_RADIX, 1));
        }
    }

    /**
     * Returns 0 for granted and -1 for denied, matching the PackageManager constants. Below API
     * 33, POST_NOTIFICATIONS is not a runtime permission, so notification enablement is checked
     * instead.
     */
    public static int checkPermissionCompat(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        } else if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return NotificationPermission.isGranted(new ContextHolder(context).appContext) ? 0 : -1;
        } else {
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        }
    }

    /**
     * Returns 0 when the permission and any app op tied to it are allowed. It returns -1 when the
     * permission itself is denied and -2 when the app op blocks it. A permission with no matching
     * op only needs the first check.
     */
    public static int checkOpPermission(Context context, String permission) {
        int mode;
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        // permissionToOp returns null for permissions that have no app op; those count as granted
        // once the manifest check passed.
        String opName = AppOpsManagerCompat.permissionToOp(permission);
        if (opName == null) {
            return 0;
        }
        // Without a package name, the first package registered for the uid is used; a uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return -1;
            }
            packageName = packageNames[0];
        }
        if (android.os.Process.myUid() == uid && Objects.equals(context.getPackageName(), packageName)) {
            // On Q and later the op is first checked for the Binder calling uid. Only when that is
            // allowed (mode 0) is it checked again for the app's own uid and op package name, so
            // both must pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsManager appOpsManager = AppOpsApi.getAppOpsManager(context);
                mode = AppOpsApi.checkOpNoThrow(appOpsManager, opName, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsApi.checkOpNoThrow(
                            appOpsManager, opName, uid, AppOpsApi.getOpPackageName(context));
                }
            } else {
                mode = AppOpsHelper.checkOp(
                        ContextCompat.getSystemService(context, AppOpsManager.class), opName, packageName);
            }
        } else {
            mode = AppOpsHelper.checkOp(
                    ContextCompat.getSystemService(context, AppOpsManager.class), opName, packageName);
        }
        // Any mode other than MODE_ALLOWED (0), including ignored and errored, is reported as -2.
        return mode != 0 ? -2 : 0;
    }

    /**
     * Clamps value into [minimum, maximum], for example (12, 0, 10) gives 10. NaN fails both
     * comparisons and is returned unchanged. An inverted range throws.
     */
    public static double coerceDouble(double value, double minimum, double maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                    + " is less than minimum " + minimum + ".");
        }
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    /**
     * Same rules as coerceDouble, including NaN passing through.
     */
    public static float coerceFloat(float value, float minimum, float maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                    + " is less than minimum " + minimum + ".");
        }
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    /**
     * Integer version of the same clamp, for example (-5, 0, 10) gives 0.
     */
    public static int coerceInt(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum
                    + " is less than minimum " + minimum + ".");
        }
        if (value < minimum) {
            return minimum;
        }
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    /**
     * Shows an overlay dialog with a message, a speed spinner and a loop-count spinner with its
     * hint. The positive listener gets both spinners, the speed list and the callback. Because it
     * was passed to the builder, the dialog dismisses on click.
     */
    public static AlertDialog showSpeedPickerDialog(
            Context context,
            String message,
            int defaultLoopCount,
            double currentSpeedMps,
            BinaryFunction onConfirm) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_App_Dialog_Alert);
        UiTheme.applyTheme(wrapper, UiTheme.loadSavedTheme(wrapper));
        LinearLayout layout = new LinearLayout(wrapper);
        layout.setOrientation(LinearLayout.VERTICAL);

        int padding = (int) (12 * layout.getResources().getDisplayMetrics().density);
        // The top and bottom padding is half the side padding, so 24 px sides give 12 px top and
        // bottom.
        int spacing = padding / 2;
        layout.setPadding(padding, spacing, padding, spacing);

        TextView titleLabel = new TextView(wrapper);
        titleLabel.setText(message);
        layout.addView(titleLabel);

        SpeedPicker speedPicker = createSpeedSpinner(wrapper, layout, currentSpeedMps);
        Spinner speedSpinner = (Spinner) speedPicker.spinner;
        List speedOptions = (List) speedPicker.speeds;

        // The loop spinner is added after the speed spinner, so it appears below it in the layout.
        Spinner loopSpinner = addLoopCountSpinner(wrapper, layout, defaultLoopCount, true);

        ScrollView scrollView = new ScrollView(wrapper);
        scrollView.addView(layout);

        AlertDialog speedDialog = UiTheme.createThemedDialogBuilder(wrapper)
                .setTitle(R.string.settings_title)
                .setView(scrollView)
                .setPositiveButton(R.string.settings_title, new RouteSettingsPositiveOnClickListener(onConfirm, loopSpinner, speedOptions, speedSpinner))
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The overlay type is set before show(), as required for showing a dialog from a service.
        Window dialogWindow = speedDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2002);
        }
        speedDialog.show();
        return speedDialog;
    }

    /**
     * Compares two chars, optionally ignoring case. Both are upper-cased and then also compared
     * lower-cased, because some characters match only in one of those forms.
     */
    public static boolean equalsIgnoreCaseChar(char first, char other, boolean ignoreCase) {
        if (first == other) return true;
        if (ignoreCase) {
            char a = Character.toUpperCase(first);
            char b = Character.toUpperCase(other);
            return a == b || Character.toLowerCase(a) == Character.toLowerCase(b);
        }
        return false;
    }

    /**
     * Maps the response's code to a fixed string resource. Unknown or empty codes go through the
     * catalog lookup, with the storage-error text as its fallback.
     */
    public static String errorMessage(Context context, JsonObject route) {
        String safeMessage;
        String code = route.optString("code", "");
        if (code == null) {
            code = "";
        }
        switch (code) {
            case "route_not_found":
                safeMessage = context.getString(R.string.route_not_found);
                break;
            case "invalid_route":
                safeMessage = context.getString(R.string.route_rejected);
                break;
            case "route_limit_reached":
                safeMessage = context.getString(R.string.route_limit_reached);
                break;
            case "route_storage_error":
                safeMessage = context.getString(R.string.route_storage_error);
                break;
            default:
                // Unlisted codes get the storage-error text only when the catalog lookup yields
                // nothing better.
                String fallback = context.getString(R.string.route_storage_error);
                safeMessage = localizeError(context, route, fallback);
                break;
        }
        return safeMessage;
    }

    public static String formatCoordinates(double lat, double lng) {
        // Coordinates formatted with 6 decimal places.
        String str;

        if (!Double.isInfinite(lat)
                && !Double.isNaN(lat)
                && !Double.isInfinite(lng)
                && !Double.isNaN(lng)
                && -90.0d <= lat
                && lat <= 90.0d
                && -180.0d <= lng
                && lng <= 180.0d) {
            // Locale.US keeps a dot as the decimal separator; six decimals gives, for example,
            // "25.033000, 121.565400".
            str =
                    String.format(
                            Locale.US,
                            "%.6f, %.6f",
                            Arrays.copyOf(new Object[] {Double.valueOf(lat), Double.valueOf(lng)}, 2));
            return str;
        }
        throw new IllegalArgumentException("Invalid latitude or longitude");
    }

    /**
     * Joins a road name and a district or city into one place string. Both parts are trimmed and
     * null becomes empty.
     */
    public static String joinPlace(String roadName, String districtCity) {
        String safeRoadName = roadName != null ? StringsKt.trim(roadName).toString() : null;
        if (safeRoadName == null) {
            safeRoadName = "";
        }
        String safeDistrictCity = districtCity != null ? StringsKt.trim(districtCity).toString() : null;
        if (safeDistrictCity == null) {
            safeDistrictCity = "";
        }
        // A blank road gives the district alone. A blank district, a case-insensitive match, or a
        // road that already contains the district gives the road alone. Otherwise "Main St" and
        // "Springfield" give "Main St, Springfield".
        return StringUtils.isBlank(safeRoadName)
                ? safeDistrictCity
                : (StringUtils.isBlank(safeDistrictCity)
                        || safeRoadName.equalsIgnoreCase(safeDistrictCity)
                        || StringUtils.containsText(safeRoadName, safeDistrictCity, true))
                        ? safeRoadName
                        : (safeRoadName + ", " + safeDistrictCity);
    }

    /**
     * Builds the entitlement for a newly verified tier. It picks the provider and the expiry,
     * keeping the previous expiry when the new tier is not promotional and the response gives
     * none.
     */
    public static WebsiteLicenseEntitlement resolveProvider(
            String newTierString,
            JsonObject verifiedResponse,
            WebsiteLicenseEntitlement currentTier) {
        String rawProvider;
        // A promotional current tier forces the provider to "campaign" whatever the response says.
        // Otherwise the response's trimmed string wins, then the current tier's provider, then
        // null.
        if (currentTier != null && currentTier.isPromotional()) {
            rawProvider = "campaign";
        } else {
            Object baseValue = verifiedResponse.opt("provider");
            String candidate = baseValue instanceof String ? (String) baseValue : null;
            if (candidate != null) {
                CharSequence trim = StringsKt.trim(candidate);
                rawProvider = trim.toString();
            } else if (currentTier != null) {
                rawProvider = currentTier.provider;
            } else {
                rawProvider = null;
            }
        }
        String provider = rawProvider;

        String expiresAtString = null;
        // An expires_at that is not the JSON null marker is kept as its string form.
        if (!JsonObject.JSON_NULL.equals(verifiedResponse.opt("expires_at"))) {
            expiresAtString = verifiedResponse.opt("expires_at").toString();
        }

        WebsiteLicenseEntitlement policy = new WebsiteLicenseEntitlement(newTierString, provider, expiresAtString);

        // Only apply fallback logic if the new tier is NOT promotional and lacks an explicit expiration
        if (!policy.isPromotional() && expiresAtString == null) {
            // With no current tier the fallback expiry is null, so the entitlement has no expiry.
            String fallbackExpiresAt = currentTier != null ? currentTier.expiresAt : null;
            return new WebsiteLicenseEntitlement(newTierString, provider, fallbackExpiresAt);
        }

        return policy;
    }

    /**
     * Generates a route around a center. The route starts at the center and, except for spiral,
     * ends there too, and follows one of five patterns. Only diagonals uses the seed, so the same
     * seed always gives the same route.
     */
    public static ArrayList<LatLng> generateRoutePoints(double centerLat, double centerLng, double radius, String pattern, long seed) {
        // The center must be within 85° latitude and 180° longitude, the radius between 100 m and
        // 30 km, and the pattern one of the five names.
        if (!(Math.abs(centerLat) <= 85.0d && Math.abs(centerLng) <= 180.0d && 100.0d <= radius && radius <= 30000.0d) || !ArrayUtils.asList("diagonals", "spiral", "circle", "sweep", "rings").contains(pattern)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // Only the low 32 bits of the seed are used as the generator state.
        long state = seed & 4294967295L;
        LatLng center = new LatLng(centerLat, centerLng);
        ArrayList<LatLng> pts = ArrayUtils.toMutableList(center);
        switch (pattern) {
            case "spiral":
                // 144 points with the distance growing linearly to radius and the bearing
                // advancing 10° (π/18) per step, which makes four turns.
                for (int i = 1; i < 145; ++i) {
                    offsetPoint(centerLat, centerLng, pts, (((double) i) * radius) / 144.0d, (((double) i) * Math.PI) / 18.0d);
                }
                // The reversed list minus its outermost point is appended, so the path winds back
                // in to the center. This gives 145 + 144 = 289 points, ending at the center, so no
                // extra center is added below.
                pts.addAll(ListUtils.withoutFirst(ListUtils.reversedCopy(pts)));
                break;
            case "circle":
                // step runs 0..72, so the last point repeats the 0 bearing and closes the circle: 75
                // points with both center visits.
                for (int step = 0; step < 73; ++step) {
                    offsetPoint(centerLat, centerLng, pts, radius, (((double) step) * Math.PI) / 36.0d);
                }
                break;
            case "rings":
                // Four full circles at a quarter, half, three quarters and all of the radius, 73
                // points each at 5° steps. With both center visits that is 294 points.
                for (int ring = 1; ring < 5; ++ring) {
                    for (int step = 0; step < 73; ++step) {
                        offsetPoint(centerLat, centerLng, pts, (((double) ring) * radius) / 4.0d, (((double) step) * Math.PI) / 36.0d);
                    }
                }
                break;
            case "sweep":
                for (int row = 0; row < 11; ++row) {
                    // Eleven chords cross the circle, placed at x = -0.9r to 0.9r in 0.18r steps.
                    // thetaX is the matching half-chord length, for example 0.4359r when x =
                    // -0.9r.
                    double x = radius * (-0.9d + (((double) row) * 0.18d));
                    double thetaX = Math.sqrt((radius * radius) - (x * x));
                    // The two chord ends swap order on odd rows, so the path zigzags and ends near
                    // the last chord. With both center visits that is 24 points.
                    Iterable<Integer> side = row % 2 == 0 ? ArrayUtils.asList(-1, 1) : ArrayUtils.asList(1, -1);
                    for (Number s : side) {
                        offsetPoint(centerLat, centerLng, pts, radius, Math.atan2(thetaX * s.intValue(), x));
                    }
                }
                break;
            case "diagonals":
                for (int pair = 0; pair < 12; ++pair) {
                    // A 32-bit linear congruential step. Three draws per pair give the angle
                    // jitter and the two distances.
                    long state2 = (1664525 * state + 1013904223) & 4294967295L;
                    // The base angle advances by the golden angle (about 137.5°) per pair, plus up
                    // to 0.5 radians of random jitter.
                    double angle1 = (((double) pair) * 2.399963229728653d) + ((((double) state2) / 4.294967296E9d) * 0.5d);
                    state = (1664525 * state2 + 1013904223) & 4294967295L;
                    // Each pair puts points at opposite bearings, each at 70–100 % of the radius.
                    // Twelve pairs plus both center visits give 26 points.
                    offsetPoint(centerLat, centerLng, pts, radius * ((((double) state) / 4.294967296E9d) * 0.3d + 0.7d), angle1);
                    state = (1664525 * state + 1013904223) & 4294967295L;
                    offsetPoint(centerLat, centerLng, pts, radius * ((((double) state) / 4.294967296E9d) * 0.3d + 0.7d), angle1 + Math.PI);
                }
                break;
        }

        if (!pattern.equals("spiral")) {
            pts.add(center);
        }
        return pts;
    }

    /**
     * Appends the point reached by moving distMeters on the given bearing from the base point. It
     * uses the spherical destination formula with a 6371 km mean Earth radius.
     */
    public static void offsetPoint(double baseLat, double baseLng, ArrayList pointsList, double distMeters, double bearingRad) {
        double lat1 = Math.toRadians(baseLat);
        double lng1 = Math.toRadians(baseLng);
        double d = distMeters / 6371000.0d; // Earth radius

        // Bearing 0 moves north and π/2 moves east. The result comes back in radians and is
        // converted to degrees when stored.
        double lat2 = Math.asin((Math.sin(lat1) * Math.cos(d)) + (Math.cos(lat1) * Math.sin(d) * Math.cos(bearingRad)));
        double lng2 = lng1 + Math.atan2(Math.sin(bearingRad) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - (Math.sin(lat1) * Math.sin(lat2)));

        // The longitude is not wrapped, so an offset across the antimeridian, say east from
        // 179.99°, throws instead of returning -179.x.
        if (!(Math.abs(Math.toDegrees(lng2)) <= 180.0d)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        pointsList.add(new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2)));
    }

    /**
     * Returns the ColorStateList for a resource. A cache entry is used when it matches the current
     * configuration and theme. Otherwise an XML list is inflated and cached. When inflation is
     * skipped or fails, the result comes from ColorStateListLoader.
     */
    public static ColorStateList getColorStateListCompat(Context context, int id) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourceKey key = new ResourceKey(resources, theme);
        ColorStateList cachedColorStateList;
        Object obj = ColorCache.lock;
        // Cache reads and writes use one shared lock, because the cache map and its per-key arrays
        // are shared across threads.
        synchronized (obj) {
            SparseArray entries = (SparseArray) ColorCache.entries.get(key);
            ColorStateList result = null;
            if (entries != null && entries.size() > 0) {
                ColorCacheEntry entry = (ColorCacheEntry) entries.get(id);
                if (entry != null) {
                    // An entry is valid only for the same Configuration and the same theme hash,
                    // with 0 meaning no theme. A stale entry is removed so it is rebuilt below.
                    if (entry.configuration.equals(resources.getConfiguration()) && ((theme == null && entry.themeKey == 0) || (theme != null && entry.themeKey == theme.hashCode()))) {
                        result = entry.colorStateList;
                    } else {
                        entries.remove(id);
                    }
                }
            }
            cachedColorStateList = result;
        }
        if (cachedColorStateList != null) {
            return cachedColorStateList;
        }
        // One TypedValue per thread is reused to avoid allocating one on each lookup.
        ThreadLocal threadLocal = ColorCache.typedValueCache;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        resources.getValue(id, typedValue, true);
        ColorStateList resourceColorStateList = null;
        // Types 28–31 are the plain color-int types, which have no XML to inflate, so they skip
        // straight to the loader.
        if (typedValue.type < 28 || typedValue.type > 31) {
            XmlResourceParser xmlParser = resources.getXml(id);
            try {
                resourceColorStateList = ColorStateListInflaterCompat.createFromXml(resources, xmlParser, theme);
            } catch (Exception e) {
                // An inflation failure is only logged; the null result sends the lookup to the
                // loader below.
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }
        if (resourceColorStateList != null) {
            Object obj2 = ColorCache.lock;
            synchronized (obj2) {
                WeakHashMap cachedStates2 = ColorCache.entries;
                SparseArray entries2 = (SparseArray) cachedStates2.get(key);
                if (entries2 == null) {
                    entries2 = new SparseArray<>();
                    cachedStates2.put(key, entries2);
                }
                // Only successfully inflated lists are cached, stored with the configuration and
                // theme they were built for.
                entries2.append(id, new ColorCacheEntry(resourceColorStateList, key.resources.getConfiguration(), theme));
            }
        } else {
            resourceColorStateList = ColorStateListLoader.load(resources, id, theme);
        }
        return resourceColorStateList;
    }

    /**
     * Character.isWhitespace excludes no-break spaces, and isSpaceChar covers them, so together
     * they accept both kinds of blank.
     */
    public static boolean isWhitespaceChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Adds a labelled loop-count spinner, and optionally a hint, then returns the spinner. Its
     * items are the Integer counts themselves.
     */
    public static Spinner addLoopCountSpinner(Context context, LinearLayout parentLayout, int currentLoopCount, boolean showHint) {
        TextView label = new TextView(context);
        label.setText(R.string.settings_loop_count);
        parentLayout.addView(label);

        // The current count is appended to 1, 3, 5, 10, 100. Values outside 1..100 are dropped and
        // duplicates removed. For example, 7 gives six options and 3 keeps five.
        List<Integer> rawCounts = ListUtils.plusElement(ArrayUtils.asList(new Integer[]{1, 3, 5, 10, 100}), currentLoopCount);
        ArrayList<Integer> filteredCounts = new ArrayList<>();
        for (int repeat : rawCounts) {
            if (!(repeat < 1 || repeat >= 101)) {
                filteredCounts.add(repeat);
            }
        }
        List<Integer> validCounts = ListUtils.toList(ListUtils.distinct(filteredCounts));

        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, validCounts));
        int index = validCounts.indexOf(currentLoopCount);
        // A current count outside 1..100 was filtered out, so indexOf returns -1 and the first
        // option is selected.
        spinner.setSelection(index >= 0 ? index : 0);
        spinner.setMinimumHeight((int) (48 * spinner.getResources().getDisplayMetrics().density));
        spinner.setContentDescription(context.getString(R.string.settings_loop_count));
        parentLayout.addView(spinner);

        if (showHint) {
            TextView hint = new TextView(context);
            hint.setText(R.string.settings_loop_count_hint);
            parentLayout.addView(hint);
        }
        return spinner;
    }

    /**
     * Shows the distance at the SeekBar position as km. It also sets the bar's state description
     * on Android R and later, so screen readers announce the same text.
     */
    public static void updateRadiusLabel(
            ArrayList distancesMeters, TextView label, SeekBar seekBar, int progress) {
        double preview = ((Number) distancesMeters.get(progress)).doubleValue() / 1000.0d;
        // One km or more is truncated to a whole number and smaller values get one decimal. For
        // example, 2500 m shows "2 km" and 500 m shows "0.5 km".
        String kmLabel =
                preview
                        >= 1.0d
                        ? String.valueOf((int) preview)
                        : String.format(
                                Locale.ROOT,
                                "%.1f",
                                Arrays.copyOf(new Object[] {Double.valueOf(preview)}, 1));
        label.setText(kmLabel + " km");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            seekBar.setStateDescription(label.getText());
        }
    }

    /**
     * Declared without a body; each concrete subclass supplies this and the four methods after it.
     */
    public abstract void notifyRangeChanged(Task task, Task next);

    public abstract void reportThreadError(Task task, Thread thread);

    public abstract boolean matchesSource(Slot slot, Match match);

    public abstract boolean handleEvent(Slot slot, Object expected, Object update);

    public abstract boolean isRangeMoveAllowed(Slot slot, Task expected, Task update);

}
