/*
 * Runs one deferred job chosen by taskId and casts target to the type that case expects, so an id
 * paired with the wrong target type fails with a ClassCastException. Most cases are single calls
 * that nudge UI or library state. The larger ones do several things: finish an emoji font load and
 * report it to a callback, and advance process-level pause and stop events. Another routes an
 * incoming coordinate intent to a link parser, a route dialog, a preview job or the clipboard. The
 * last recreates an activity, with a reflective fallback on older releases. Any id outside 0 to 16
 * reaches that recreation case.
 */
package app.ixrebex.carousel;

import sidesheet.SettlingTracker;

import fonts.FontResult;

import emoji.AvailabilityResult;
import emoji.CollectionUtils;
import emoji.EmojiMetadata;

import textfield.ClearTextEndIconDelegate;
import textfield.DropdownMenuEndIconDelegate;

import activity.FullyDrawnExecutor;
import activity.ReportScheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ixrebex.OverlayCoordinatePasteActivity;
import app.ixrebex.PippiService;
import app.ixrebex.R;
import app.ixrebex.SetupWizardActivity;

import collections.ArrayUtils;
import collections.ListUtils;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;

import coroutines.CoroutineLauncher;

import drag.DragHelper;

import graphics.TypefaceSupport;

import input.SpeedPicker;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ixrebex.overlay.LocationResult;
import app.ixrebex.overlay.NativeLocationTracker;
import core.RouteClickListener;
import core.ClipboardText;
import app.ixrebex.overlay.SpecialWalkPreviewJob;
import app.ixrebex.overlay.ActivityFinishAction;
import app.ixrebex.overlay.OverlayPasteCallback;
import app.ixrebex.overlay.UiTheme;
import app.ixrebex.overlay.UsageAnalytics;
import app.ixrebex.overlay.LicenseManager;
import app.ixrebex.overlay.RouteDialogs;
import app.ixrebex.overlay.RouteSharing;
import app.ixrebex.overlay.CancelListener;
import core.GenerateRouteListener;
import app.ixrebex.overlay.ClickHandler;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import loading.LoaderCallback;

import provider.FontProviderHelper;

import ranges.NumberProgression;
import ranges.NumberRange;
import ranges.ProgressionIterator;

import recreation.ActivityRestarter;
import recreation.RestartCallbacks;

import tasks.PostedTask;

import text.StringUtils;

public final class TaskRunnable implements Runnable {
    /**
     * taskId selects the switch case in run, and target is the object that case works on.
     */
    public final int taskId;
    public final Object target;

    public TaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // This is used as a boolean: 1 means relaunch through the reflective method. It is cleared
        // below for every release other than Android 8.0 and 8.1.
        int relaunchReflectively = 1;
        switch (this.taskId) {
            // Case 0 sets the carousel alignment to its current value, which reruns the setter
            // without changing the alignment.
            case 0:
                ((CarouselLayoutManager) this.target).setCarouselAlignment(((CarouselLayoutManager) this.target).getCarouselAlignment());
                return;
            case 1: {
                View view = (View) this.target;
                InputMethodManager inputMethodManager = ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
                // SHOW_IMPLICIT asks for the keyboard as an implicit show, not one the user
                // explicitly requested.
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
            case 2: {
                SettlingTracker settlingTracker = (SettlingTracker) this.target;
                // The flag is cleared before any other step, so it is already false when
                // continueSettlingToState runs below.
                settlingTracker.settlingPosted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settlingTracker.behavior;
                // The behavior's drag helper is read by field name; if the field is null, there is
                // no helper to advance.
                Object viewDragHelper = HiddenMembers.get(sideSheetBehavior, "viewDragHelper");
                DragHelper dragHelper = viewDragHelper == null ? null : new DragHelper((androidx.customview.widget.ViewDragHelper) viewDragHelper);
                // When no helper exists or it has stopped settling, a sheet still in
                // STATE_SETTLING is moved to the target state. Otherwise settling continues toward
                // that same target.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sideSheetBehavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                        sideSheetBehavior.setState(settlingTracker.targetState);
                        return;
                    }
                    return;
                }
                settlingTracker.continueSettlingToState(settlingTracker.targetState);
                return;
            }
            case 3: {
                AvailabilityResult availabilityResult = (AvailabilityResult) this.target;
                synchronized (availabilityResult.lock) {
                    // A null callback means nothing is waiting for the result, so the load is
                    // skipped entirely.
                    if (availabilityResult.loaderCallback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    // Any throwable from here up to cleanUp is caught below and reported through
                    // onFailed instead of onLoaded.
                    FontResult fontResult = availabilityResult.fetchFontInfo();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (availabilityResult.lock) {
                        }
                    }
                    // Any result code other than 0 counts as a failure, and that includes 2.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    EmojiMetadata metadata;
                    try {
                        // Each beginSection is matched by exactly one endSection on the normal
                        // path and on every rethrow. A failure inside the inner section ends that
                        // section at the inner catch, and ends the outer section at the outer
                        // catch.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontProviderHelper fontProviderHelper = availabilityResult.fontHelper;
                        Context context = availabilityResult.context;
                        fontProviderHelper.getClass();
                        Typeface typeface = TypefaceSupport.impl.createTypeface(context, new FontResult[]{fontResult}, 0);
                        MappedByteBuffer buffer = LoaderCallback.mapFile(availabilityResult.context, fontResult.uri);
                        // Both the typeface and the memory-mapped font file are required; if
                        // either is null, the load fails.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface, CollectionUtils.readMetadata(buffer));
                        } catch (Throwable createError) {
                            Trace.endSection();
                            throw createError;
                        }
                        Trace.endSection();
                    } catch (Throwable buildError) {
                        Trace.endSection();
                        throw buildError;
                    }
                    Trace.endSection();
                    // The callback is read again under the lock, since it can change after the
                    // first check; when it is null, the metadata is dropped.
                    synchronized (availabilityResult.lock) {
                        LoaderCallback loaderCallback = availabilityResult.loaderCallback;
                        if (loaderCallback != null) {
                            loaderCallback.onLoaded(metadata);
                        }
                    }
                    // cleanUp runs on both the success path and the failure path.
                    availabilityResult.cleanUp();
                    return;
                } catch (Throwable th) {
                    failure = th;
                }
                synchronized (availabilityResult.lock) {
                    LoaderCallback loaderCallback = availabilityResult.loaderCallback;
                    if (loaderCallback != null) {
                        loaderCallback.onFailed(failure);
                    }
                }
                availabilityResult.cleanUp();
                return;
            }
            case 4:
                ((ClearTextEndIconDelegate) this.target).animateIcon(true);
                return;
            case 5: {
                DropdownMenuEndIconDelegate dropdownDelegate = (DropdownMenuEndIconDelegate) this.target;
                boolean isPopupShowing = dropdownDelegate.autoCompleteTextView.isPopupShowing();
                // The end icon's checked state follows whether the dropdown popup is showing, and
                // the dirty flag takes the same value.
                dropdownDelegate.setEndIconChecked(isPopupShowing);
                dropdownDelegate.dropdownPopupDirty = isPopupShowing;
                return;
            }
            // Case 6 asks for a new layout pass on the text field's edit text.
            case 6:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 7: {
                FullyDrawnExecutor fullyDrawnExecutor = (FullyDrawnExecutor) this.target;
                Intrinsics.checkNotNullParameter(fullyDrawnExecutor, "this$0");
                // The pending runnable is cleared only after run returns; a null runnable makes
                // this case a no-op.
                Runnable runnable = fullyDrawnExecutor.currentRunnable;
                if (runnable != null) {
                    runnable.run();
                    fullyDrawnExecutor.currentRunnable = null;
                    return;
                }
                return;
            }
            case 8:
                ReportScheduler.runReport((ReportScheduler) this.target);
                return;
            case 9: {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
                Intrinsics.checkNotNullParameter(processLifecycleOwner, "this$0");
                // Counters and flags are read and written by field name on the lifecycle owner.
                int resumedCounter = (int) HiddenMembers.get(processLifecycleOwner, "mResumedCounter");
                LifecycleRegistry registry = (LifecycleRegistry) processLifecycleOwner.getLifecycle();
                // With no activity resumed, mPauseSent is set and ON_PAUSE is dispatched. The stop
                // check below reads that flag.
                if (resumedCounter == 0) {
                    HiddenMembers.set(processLifecycleOwner, "mPauseSent", true);
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP is sent only when nothing is started and a pause has been recorded, so
                // this task never sends stop without a recorded pause.
                if ((int) HiddenMembers.get(processLifecycleOwner, "mStartedCounter") == 0 && (boolean) HiddenMembers.get(processLifecycleOwner, "mPauseSent")) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    HiddenMembers.set(processLifecycleOwner, "mStopSent", true);
                    return;
                }
                return;
            }
            case 10:
                // This calls the target's updateLayoutParams method by name rather than through a
                // cast.
                HiddenMembers.call(this.target, "updateLayoutParams");
                return;
            case 11: {
                LicenseManager licenseManager = (LicenseManager) this.target;
                Intrinsics.checkNotNullParameter(licenseManager, "this$0");
                // The call is made, but its return value is not used.
                licenseManager.hasValidLicense();
                return;
            }
            case 12: {
                NativeLocationTracker nativeLocationTracker = (NativeLocationTracker) this.target;
                // Completes the tracker with no location, the localized permission-required
                // message and code 1.
                nativeLocationTracker.complete(new LocationResult(null, nativeLocationTracker.getContext().getString(R.string.route_location_permission_required), 1));
                return;
            }
            case 13: {
                OverlayCoordinatePasteActivity overlayCoordinatePasteActivity = (OverlayCoordinatePasteActivity) this.target;
                // An ACTION_VIEW intent carries a shared route link in its data URI; a missing URI
                // becomes an empty string before parsing.
                if (Intrinsics.areEqual(overlayCoordinatePasteActivity.getIntent().getAction(), "android.intent.action.VIEW")) {
                    Uri data = overlayCoordinatePasteActivity.getIntent().getData();
                    String uri = data != null ? data.toString() : null;
                    if (uri == null) {
                        uri = "";
                    }
                    String route = null;
                    // A parse exception is logged and then handled like a null result, so both
                    // cases show the invalid-link error.
                    try {
                        route = RouteSharing.parseShareLink(uri);
                    } catch (Exception e) {
                        Log.w("IxrebexCoordPaste", "Invalid external route link", e);
                    }
                    if (route == null) {
                        overlayCoordinatePasteActivity.showError(null, overlayCoordinatePasteActivity.getString(R.string.route_link_invalid));
                        return;
                    } else {
                        overlayCoordinatePasteActivity.openRoute(route);
                        return;
                    }
                } else if (overlayCoordinatePasteActivity.getIntent().hasExtra("local_walk_lat")) {
                    // The presence of local_walk_lat selects the route dialog; a missing longitude
                    // reads as NaN.
                    double doubleExtra = overlayCoordinatePasteActivity.getIntent().getDoubleExtra("local_walk_lat", Double.NaN);
                    double doubleExtra2 = overlayCoordinatePasteActivity.getIntent().getDoubleExtra("local_walk_lng", Double.NaN);
                    ActivityFinishAction finishAction = new ActivityFinishAction(overlayCoordinatePasteActivity, 0);
                    OverlayPasteCallback pasteCallback = new OverlayPasteCallback(overlayCoordinatePasteActivity, 0);
                    LinearLayout linearLayout = new LinearLayout(overlayCoordinatePasteActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Horizontal padding is 12 dp and vertical padding is half of that. At density
                    // 2.0 this gives 24 px on the sides and 12 px at the top and bottom.
                    int padding = (int) (12 * linearLayout.getResources().getDisplayMetrics().density);
                    int halfPadding = padding / 2;
                    linearLayout.setPadding(padding, halfPadding, padding, halfPadding);
                    TextView textView = new TextView(overlayCoordinatePasteActivity);
                    // Locale.ROOT keeps a dot as the decimal separator in every device language,
                    // so 51.5 and -0.12 appear as 51.500000, -0.120000.
                    textView.setText(String.format(Locale.ROOT, "%.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(doubleExtra), Double.valueOf(doubleExtra2)}, 2)));
                    linearLayout.addView(textView);
                    // distance choices: 100 m steps up to 900 m, then 1 km steps up to 30 km
                    NumberProgression hundredsRange = new NumberRange(1, 9, 1);
                    // The hundreds list holds 100 through 900.
                    ArrayList hundreds = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(hundredsRange));
                    ProgressionIterator hundredsIterator = hundredsRange.iterator();
                    while (hundredsIterator.hasNext) {
                        hundreds.add(Integer.valueOf(hundredsIterator.nextInt() * 100));
                    }
                    // The thousands list holds 1000 through 30000.
                    NumberProgression thousandsRange = new NumberRange(1, 30, 1);
                    ArrayList thousands = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(thousandsRange));
                    ProgressionIterator thousandsIterator = thousandsRange.iterator();
                    while (thousandsIterator.hasNext) {
                        thousands.add(Integer.valueOf(thousandsIterator.nextInt() * 1000));
                    }
                    ArrayList distances = ListUtils.combine(hundreds, thousands);
                    Ref.IntRef distanceRef = new Ref.IntRef();
                    // When the two lists are joined in order, index 9 is the first thousands
                    // entry, 1000, which matches the button's starting text of 1 km.
                    distanceRef.element = 9;
                    TextView textView2 = new TextView(overlayCoordinatePasteActivity);
                    textView2.setText(R.string.route_distance_label);
                    linearLayout.addView(textView2);
                    Button button = new Button(overlayCoordinatePasteActivity);
                    button.setText("1 km");
                    button.setContentDescription(overlayCoordinatePasteActivity.getString(R.string.route_distance_label));
                    // This click listener and the generate listener below receive the same
                    // distanceRef and list, so both work from one selected index.
                    button.setOnClickListener(new RouteClickListener(overlayCoordinatePasteActivity, distanceRef, distances, button, 1));
                    linearLayout.addView(button);
                    Spinner countSpinner = RouteDialogs.addLoopCountSpinner(overlayCoordinatePasteActivity, linearLayout, 3, false);
                    SpeedPicker pendingDice = RouteDialogs.createSpeedSpinner(overlayCoordinatePasteActivity, linearLayout, 5.0d);
                    TextView textView3 = new TextView(overlayCoordinatePasteActivity);
                    textView3.setText(R.string.route_shape_label);
                    linearLayout.addView(textView3);
                    // Shape keys and label resources are listed in the same order, so one spinner
                    // position names the same shape in both lists.
                    List shapes = ArrayUtils.asList(new String[]{"diagonals", "spiral", "circle", "sweep", "rings"});
                    Spinner shapeSpinner = new Spinner(overlayCoordinatePasteActivity);
                    Iterable shapeLabels = ArrayUtils.asList(new Integer[]{Integer.valueOf(R.string.route_shape_diagonals), Integer.valueOf(R.string.route_shape_spiral), Integer.valueOf(R.string.route_shape_circle), Integer.valueOf(R.string.route_shape_sweep), Integer.valueOf(R.string.route_shape_rings)});
                    ArrayList labelNames = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(shapeLabels));
                    for (Number number : (Iterable<Number>) shapeLabels) {
                        labelNames.add(overlayCoordinatePasteActivity.getString(number.intValue()));
                    }
                    shapeSpinner.setAdapter(new ArrayAdapter(overlayCoordinatePasteActivity, android.R.layout.simple_spinner_dropdown_item, labelNames));
                    // The minimum height is 48 dp, which is 144 px at density 3.0.
                    shapeSpinner.setMinimumHeight((int) (48 * shapeSpinner.getResources().getDisplayMetrics().density));
                    shapeSpinner.setContentDescription(overlayCoordinatePasteActivity.getString(R.string.route_shape_label));
                    linearLayout.addView(shapeSpinner);
                    AlertDialog.Builder builder = UiTheme.createThemedDialogBuilder(overlayCoordinatePasteActivity).setTitle(R.string.special_walk_shape_title);
                    ScrollView scrollView = new ScrollView(overlayCoordinatePasteActivity);
                    scrollView.addView(linearLayout);
                    // Both the Cancel button and cancelling the dialog reach finishAction. The
                    // positive button gets a null listener here and receives its own listener
                    // after show().
                    AlertDialog alertDialogCreate = builder.setView(scrollView).setPositiveButton(R.string.special_walk_shape_generate, null).setNegativeButton(android.R.string.cancel, new ClickHandler(finishAction, 1)).setOnCancelListener(new CancelListener(finishAction, 0)).create();
                    alertDialogCreate.show();
                    // getButton returns the button only once the dialog is shown. A listener set
                    // directly on the button replaces the dialog's handler, so pressing Generate
                    // does not dismiss the dialog by itself.
                    alertDialogCreate.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new GenerateRouteListener(distances, distanceRef, countSpinner, pendingDice, doubleExtra, doubleExtra2, shapes, shapeSpinner, overlayCoordinatePasteActivity, pasteCallback, alertDialogCreate));
                    overlayCoordinatePasteActivity.activeDialog = alertDialogCreate;
                    return;
                } else {
                    String stringExtra = overlayCoordinatePasteActivity.getIntent().getStringExtra("special_walk_area");
                    if (stringExtra != null) {
                        // compareAndSet lets only the first run on this activity start the
                        // preview; later runs return without launching another job.
                        if (overlayCoordinatePasteActivity.previewStarted.compareAndSet(false, true)) {
                            CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(overlayCoordinatePasteActivity), null, (scope, continuation) -> new SpecialWalkPreviewJob(overlayCoordinatePasteActivity, stringExtra).run((kotlin.coroutines.Continuation) continuation), 3);
                            return;
                        }
                        return;
                    }
                    ClipboardText clipboardText;
                    readClipboard:
                    {
                        // A SecurityException or any other RuntimeException during the read ends
                        // in an empty result instead of escaping run.
                        try {
                            Object systemService = overlayCoordinatePasteActivity.getSystemService("clipboard");
                            ClipboardManager manager;
                            if (systemService instanceof ClipboardManager) {
                                manager = (ClipboardManager) systemService;
                            } else {
                                manager = null;
                            }
                            if (manager == null) {
                                // No clipboard service, no clip, or a clip with no items each
                                // produce an empty result that is not flagged as too large.
                                clipboardText = new ClipboardText(null, false);
                            } else {
                                ClipData primaryClip = manager.getPrimaryClip();
                                if (primaryClip == null) {
                                    clipboardText = new ClipboardText(null, false);
                                } else if (primaryClip.getItemCount() == 0) {
                                    clipboardText = new ClipboardText(null, false);
                                } else {
                                    StringBuilder joined = new StringBuilder();
                                    int itemCount = primaryClip.getItemCount();
                                    for (int index = 0; index < itemCount; index++) {
                                        CharSequence itemText = primaryClip.getItemAt(index).getText();
                                        String item;
                                        // An item without text counts as an empty string and, like
                                        // any blank item, is skipped without adding a separator.
                                        if (itemText != null) {
                                            item = itemText.toString();
                                        } else {
                                            item = null;
                                        }
                                        if (item == null) {
                                            item = "";
                                        }
                                        if (!StringUtils.isBlank(item)) {
                                            // The limit counts the next item plus one separator,
                                            // even for the first item. With 999,990 characters
                                            // already joined, a 10-character item gives 1,000,001
                                            // and marks the clipboard as too large.
                                            if (joined.length() + item.length() + 1 > 1000000) {
                                                clipboardText = new ClipboardText(null, true);
                                                break readClipboard;
                                            }
                                            if (joined.length() > 0) {
                                                joined.append('\n');
                                            }
                                            joined.append(item);
                                        }
                                    }
                                    String joinedText = joined.toString();
                                    Intrinsics.checkNotNull(joinedText);
                                    // Text that is still blank after joining is stored as null.
                                    clipboardText = new ClipboardText(StringUtils.isBlank(joinedText) ? null : joinedText, false);
                                }
                            }
                        } catch (SecurityException e) {
                            Log.w("IxrebexCoordPaste", "Android denied foreground clipboard access", e);
                            clipboardText = new ClipboardText(null, false);
                        } catch (RuntimeException e) {
                            Log.e("IxrebexCoordPaste", "Unable to read clipboard", e);
                            clipboardText = new ClipboardText(null, false);
                        }
                    }
                    // The size error comes first. After that, empty text shows the generic error,
                    // and any other text goes to handlePastedText.
                    if (clipboardText.tooLarge) {
                        overlayCoordinatePasteActivity.showError(null, overlayCoordinatePasteActivity.getString(R.string.route_clipboard_too_large));
                        return;
                    }
                    String pastedText = clipboardText.text;
                    if (pastedText == null || StringUtils.isBlank(pastedText)) {
                        overlayCoordinatePasteActivity.showError(null, null);
                        return;
                    } else {
                        overlayCoordinatePasteActivity.handlePastedText(pastedText, null);
                        return;
                    }
                }
            }
            case 14:
                PippiService.runHop((PippiService) this.target);
                return;
            case 15:
                SetupWizardActivity.checkSteps((SetupWizardActivity) this.target);
                return;
            case 16: {
                // The UPLOADING flag is cleared in finally, so it is false after both success and
                // failure.
                AtomicBoolean uploadInProgress = UsageAnalytics.UPLOADING;
                UsageAnalytics usageAnalytics = (UsageAnalytics) this.target;
                try {
                    usageAnalytics.uploadUsage();
                } catch (Exception e) {
                    // Failures are only logged; the exception does not escape run.
                    Log.w("IxrebexAnalytics", "Daily usage upload failed; retained for a later retry", e);
                } finally {
                    uploadInProgress.set(false);
                }
                return;
            }
            default: {
                Activity activity = (Activity) this.target;
                // An activity that is finishing is left alone.
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From Android 9 on, recreate is called directly.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        return;
                    }
                    boolean isOreo = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1;
                    Method method = ActivityRestarter.requestRelaunchMethod;
                    // The reflective path needs a stop method, and on Android 8.0 and 8.1 it also
                    // needs the relaunch method. Without them, control goes straight to recreate.
                    if ((!isOreo || method != null) && (ActivityRestarter.performStopFallbackMethod != null || ActivityRestarter.performStopMethod != null)) {
                        try {
                            // The token and main-thread objects are read from the activity's
                            // fields; if either is null, control falls through to the plain
                            // recreate.
                            Object token = ActivityRestarter.tokenField.get(activity);
                            if (token != null) {
                                Object mainThread = ActivityRestarter.mainThreadField.get(activity);
                                if (mainThread != null) {
                                    Application application = activity.getApplication();
                                    RestartCallbacks restartCallbacks = new RestartCallbacks(activity);
                                    // The callbacks are registered before any relaunch, and the
                                    // first posted task receives them together with the token.
                                    application.registerActivityLifecycleCallbacks(restartCallbacks);
                                    Handler mainHandler = ActivityRestarter.mainHandler;
                                    mainHandler.post(new PostedTask(restartCallbacks, token, 3));
                                    // Only Android 8.0 and 8.1 keep the reflective relaunch; other
                                    // releases below 9 call recreate in the try below.
                                    if (sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1) {
                                        relaunchReflectively = 0;
                                    }
                                    try {
                                        if (relaunchReflectively != 0) {
                                            // The reflected method is called on the main-thread
                                            // object with the token and fixed null, zero and false
                                            // arguments.
                                            method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        // This task is posted in finally, so it runs whether the
                                        // relaunch succeeds or throws. A throw then reaches the
                                        // catch below and ends in recreate.
                                        mainHandler.post(new PostedTask(application, restartCallbacks, 4));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable th) {
                            // any failure falls back to a plain recreate below
                        }
                    }
                    // This is reached when reflection is unavailable, a field is null, or any step
                    // above threw.
                    activity.recreate();
                }
                return;
            }
        }
    }
}
