package app.ixrebex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.text.AttributedString;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import app.ixrebex.overlay.MockLocationController;
import app.ixrebex.stubs.PlaceGeocoder;
import app.ixrebex.stubs.Stubs;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Robolectric's part as the app's host, for the start command and the tests: sets what a device
 * user sets by hand, launches activities and services, starts the activities and services the app
 * starts, lets a WebView's page finish loading, calls the page's bridge, taps what shows, and
 * prints and draws what shows. Runs inside a Robolectric test, whose shadows
 * robolectric.properties names.
 */
public final class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private ActivityController<? extends Activity> foreground;
    private final List<Activity> activities = new ArrayList<>();
    /** The intents the app sent outside itself (system screens, other apps), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private int startId;
    private int toastsSeen;
    private String pageFinished;

    /** The host of the previous test in this JVM; its app is ended before the next one starts. */
    private static Host previous;
    /** The machine's time zone, which each new Host's device starts in. */
    private static final TimeZone MACHINE_ZONE = TimeZone.getDefault();

    public Host() {
        if (previous != null) previous.end();
        previous = this;
        TimeZone.setDefault(MACHINE_ZONE);
        Stubs.startAll();
        // A device grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WAKE_LOCK,
                Manifest.permission.HIDE_OVERLAY_WINDOWS, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Manifest.permission.REQUEST_DELETE_PACKAGES);
        // Each Host is a fresh app process, but Robolectric keeps the app's singletons between tests.
        MockLocationController.initialize(app);
        // As on a device, no app is the mock-location app until the user chooses one.
        chooseMockApp(false);
    }

    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void chooseMockApp(boolean chosen) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), chosen ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public void allowOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    public void setTimeZone(String zone) {
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    /** Another app installed on the device. */
    public void install(String packageName) {
        shadowOf(app.getPackageManager()).addPackage(packageName);
    }

    /** A fresh, fine GPS fix arrives a second after the last, from the receiver or (mock) the mock-location app. */
    public void fix(double lat, double lng, boolean mock) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        fix.setMock(mock);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle(1);
    }

    /** The device's geocoder names every spot "PLACE, COUNTRY" (needs the PlaceGeocoder shadow). */
    public void setPlace(String placeAndCountry) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(placeAndCountry.split(", ")[0]);
        address.setCountryName(placeAndCountry.substring(placeAndCountry.indexOf(", ") + 2));
        PlaceGeocoder.setPlace(address);
    }

    public void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The launcher activity's intent, from the manifest. */
    public Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        return new Intent(main).setClassName(app, found.get(0).activityInfo.name);
    }

    public String qualify(String name) {
        return name.startsWith(".") ? app.getPackageName() + name : name;
    }

    /** Launches an activity or delivers an intent to a service, then lets the app run a second. */
    public void launch(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(type)) deliverToService(intent);
        else startActivity(intent);
        settle(1);
    }

    /** A click, or a finger's tap on a view that takes its own touches (a bubble). */
    public void tap(String text) throws Exception {
        View view = shown(text);
        if (view.isClickable()) view.performClick();
        else touch(view, 0, 0, 0);
        settle(1);
    }

    /** A long click, or a finger held on a view that takes its own touches. */
    public void longPress(String text) throws Exception {
        View view = shown(text);
        if (view.isLongClickable()) view.performLongClick();
        else touch(view, 0, 0, ViewConfiguration.getLongPressTimeout() * 3L);
        settle(1);
    }

    /** Picks the entry TEXT of a shown spinner, as a user does from its drop-down. */
    public void choose(String text) throws Exception {
        for (View view : visibleViews()) {
            for (int i = 0; view instanceof Spinner && i < ((Spinner) view).getCount(); i++) {
                if (!String.valueOf(((Spinner) view).getItemAtPosition(i)).equals(text)) continue;
                ((Spinner) view).setSelection(i);
                settle(1);
                return;
            }
        }
        throw new AssertionError("no list offers \"" + text + "\"");
    }

    /** Moves a shown slider, as a finger does, until it reads TEXT (its state description). */
    public void slide(String text) throws Exception {
        for (View view : visibleViews()) {
            for (int i = 0; view instanceof SeekBar && i <= ((SeekBar) view).getMax(); i++) {
                ((SeekBar) view).setProgress(i);
                if (!String.valueOf(view.getStateDescription()).equals(text)) continue;
                settle(1);
                return;
            }
        }
        throw new AssertionError("no slider reads \"" + text + "\"");
    }

    /** Every visible view that shows, each window's root first. */
    private List<View> visibleViews() {
        List<View> views = roots();
        List<View> visible = new ArrayList<>();
        for (int at = 0; at < views.size(); at++) {
            View view = views.get(at);
            if (view.getVisibility() != View.VISIBLE) continue;
            visible.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return visible;
    }

    /** Types TEXT into the focused text field, in place of what it holds. */
    public void type(String text) throws Exception {
        for (View root : roots()) {
            if (!(root.findFocus() instanceof EditText)) continue;
            ((EditText) root.findFocus()).setText(text);
            settle(1);
            return;
        }
        throw new AssertionError("no text field has focus");
    }

    /** A finger down on the middle of a view with its own touch handling, moved by dx, dy, held, lifted. */
    public void touch(View view, float dx, float dy, long heldMs) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags from the middle of what shows TEXT by dx, dy and holds for the given time. */
    public void drag(String text, float dx, float dy, double seconds) throws Exception {
        touch(shown(text), dx, dy, (long) (seconds * 1000));
        settle(1);
    }

    /** Delivers a link to the shown activity, as a device does for a singleTop activity. */
    public void newIntent(Intent intent) throws Exception {
        foreground.newIntent(intent);
        settle(1);
    }

    /** The page follows a link: the WebView's client decides, and the WebView loads it if the client lets it. */
    public void pageLink(String url) throws Exception {
        WebView webView = findWebView(foreground.get().getWindow().getDecorView());
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) webView.loadUrl(url);
        settle(1);
    }

    /** The user answers the system's permission dialog over the shown activity. */
    public void answerPermissions(boolean allow) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(foreground.get()).getLastRequestedPermission();
        if (asked == null) throw new AssertionError("no permission is asked");
        if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        for (int k = 0; k < results.length; k++) results[k] = app.checkSelfPermission(asked.requestedPermissions[k]);
        foreground.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        settle(1);
    }

    /** Sends an intent to a service (as a notification action or another component does). */
    public void send(String service, String action) throws Exception {
        send(service, new Intent(action));
    }

    public void send(String service, Intent intent) throws Exception {
        deliverToService(intent.setClassName(app, qualify(service)));
        settle(1);
    }

    /** The system ends a service, as when it reclaims memory: onDestroy, with no stop from the app. */
    public void kill(String service) throws Exception {
        stopService(qualify(service));
        settle(1);
    }

    /** The system restarts a sticky service it ended: a new instance gets a null intent. */
    public void restart(String service) throws Exception {
        String name = qualify(service);
        stopService(name);
        ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
        services.put(name, controller);
        controller.get().onStartCommand(null, 0, ++startId);
        settle(1);
    }

    /** Taps a notification's action labelled TEXT, else the notification whose title shows TEXT. */
    public void tapNotification(String text) throws Exception {
        for (Notification notification : notifications()) {
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (String.valueOf(action.title).contains(text)) {
                    action.actionIntent.send();
                    settle(1);
                    return;
                }
            }
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)) {
                notification.contentIntent.send();
                settle(1);
                return;
            }
        }
        throw new AssertionError("no notification shows \"" + text + "\"");
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public void back() throws Exception {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) top = dialog;
        // As on a device, back goes to the window on top: a showing dialog before the activity.
        if (top != null) top.onBackPressed();
        else foreground.get().onBackPressed();
        settle(1);
    }

    /** The user leaves the shown activity and comes back to it. */
    public void pauseResume() throws Exception {
        foreground.pause().stop().restart().start().resume();
        settle(1);
    }

    /** The device clock (SystemClock, not the wall clock) moves on; what falls due on the main thread runs. */
    public void later(double seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle(1);
    }

    private View shown(String text) {
        View view = findView(text);
        if (view == null) throw new AssertionError("nothing shows \"" + text + "\"");
        return view;
    }

    public Activity foreground() {
        return foreground == null ? null : foreground.get();
    }

    /** The running instance of a service the app started, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    public String callPage(String path, String body) throws Exception {
        return callPage("POST", path, body);
    }

    /** Calls the page's JavaScript entry of the bridge, off the main thread as a WebView does. */
    public String callPage(String verb, String path, String body) throws Exception {
        WebView webView = findWebView(foreground.get().getWindow().getDecorView());
        Object bridge = shadowOf(webView).getJavascriptInterface("IxrebexBridge");
        Method entry = null;
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class) && method.getParameterCount() == 3) entry = method;
        }
        Method call = entry;
        return String.valueOf(offMain(() -> call.invoke(bridge, path, body, verb)));
    }

    /** Runs a call off the main thread (as a WebView or a worker thread does) while the app runs; returns its result or what it threw. */
    public Object offMain(Callable<?> task) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                answer.set(task.call());
            } catch (Exception e) {
                answer.set(e instanceof InvocationTargetException ? e.getCause() : e);
            }
        });
        thread.start();
        // Meanwhile the app runs as on a device: a walk's bridge call waits for WalkService to start.
        while (thread.isAlive()) settle(0);
        settle(1);
        return answer.get();
    }

    private void startActivity(Intent intent) {
        if (foreground != null && !foreground.get().isFinishing()) foreground.pause().stop();
        foreground = Robolectric.buildActivity(activityClass(intent), intent).setup();
        activities.add(foreground.get());
        // A shown activity has window focus on a device; Robolectric's setup() does not give it.
        foreground.windowFocusChanged(true);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverToService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the main looper and what the app starts (activities, services) for the given time. */
    public void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // The main looper's clock is Robolectric's own: it moves as the host runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = started.getComponent();
                if (component != null && component.getPackageName().equals(app.getPackageName())) startActivity(started);
                else {
                    outside.add(started);
                    System.out.println("opens outside the app: " + describe(started));
                }
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) deliverToService(started);
            finishPageLoad();
            while ((started = shadowOf(app).getNextStoppedService()) != null) stopService(started.getComponent().getClassName());
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopService(name);
            }
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's WebView tells its client when the page has loaded; Robolectric's does not. */
    private void finishPageLoad() {
        if (foreground == null) return;
        WebView webView = findWebView(foreground.get().getWindow().getDecorView());
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        if (url == null || url.equals(pageFinished) || shadowOf(webView).getWebViewClient() == null) return;
        pageFinished = url;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The app's process ends: its services and activities are destroyed. */
    private void end() {
        for (String name : new ArrayList<>(services.keySet())) {
            try {
                stopService(name);
            } catch (RuntimeException ignored) {
                // A service that fails in onDestroy is gone all the same.
            }
        }
        for (Activity activity : activities) {
            if (!activity.isDestroyed()) activity.finish();
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) controller.destroy();
    }

    public static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getComponent() != null) text.append(" -> ").append(intent.getComponent().getShortClassName());
        return text.toString();
    }

    public List<View> overlayWindows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (isActivityWindow(view) || isDialogWindow(view)) continue;
            windows.add(view);
        }
        return windows;
    }

    private boolean isActivityWindow(View view) {
        for (Activity activity : activities) {
            if (activity.getWindow().peekDecorView() == view) return true;
        }
        return false;
    }

    private static boolean isDialogWindow(View view) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == view) return true;
        }
        return false;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        roots.addAll(overlayWindows());
        if (foreground != null) roots.add(foreground.get().getWindow().getDecorView());
        return roots;
    }

    public View findView(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        boolean touchable = shadowOf(view).getOnTouchListener() != null;
        // A row or bubble (a group that takes taps) shows its children's texts.
        if (shown == null && view instanceof ViewGroup) shown = joined(view);
        return shown != null && shown.toString().contains(text) && (view.isClickable() || view.isLongClickable() || touchable) ? view : null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString().replace('\n', ' '));
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts a window shows, in order, joined by " | ". */
    public static String joined(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return String.join(" | ", out);
    }

    public void report(String step) {
        System.out.println("== " + step);
        if (foreground != null) {
            Activity activity = foreground.get();
            System.out.println("activity: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) System.out.println("  shows: " + joined(activity.getWindow().getDecorView()));
            WebView webView = findWebView(activity.getWindow().getDecorView());
            if (webView != null) {
                System.out.println("  page: " + shadowOf(webView).getLastLoadedUrl());
                String js = shadowOf(webView).getLastEvaluatedJavascript();
                if (js != null) System.out.println("  page script: " + js);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("dialog: " + joined(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (View window : overlayWindows()) System.out.println("overlay window: " + joined(window));
        for (Notification notification : notifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " — " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (String name : services.keySet()) System.out.println("service running: " + name.substring(name.lastIndexOf('.') + 1));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        if (wakeLock != null && wakeLock.isHeld()) System.out.println("wake lock held: " + shadowOf(wakeLock).getTag());
        Location location = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            System.out.printf("%s location: %.6f, %.6f%n", location.isMock() ? "mock" : "real", location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Draws the activity, then each overlay window and dialog over it, into a PNG file: view
     * backgrounds of one colour and texts, in the fallback font of Robolectric's native runtime
     * (Robolectric's own canvas draws no text).
     */
    public void screenshot(File file) throws Exception {
        if (foreground == null) return;
        View decor = foreground.get().getWindow().getDecorView();
        BufferedImage image = new BufferedImage(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        java.awt.Font[] fonts = {font("Roboto-Regular.ttf"), font("DroidSansFallback.ttf")};
        paint(graphics, fonts, decor, 0, 0);
        List<View> over = new ArrayList<>(overlayWindows());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) over.add(dialog.getWindow().getDecorView());
        }
        for (View view : over) {
            int x = (image.getWidth() - view.getWidth()) / 2;
            int y = (image.getHeight() - view.getHeight()) / 2;
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams && !isDialogWindow(view)) {
                x = ((WindowManager.LayoutParams) view.getLayoutParams()).x;
                y = ((WindowManager.LayoutParams) view.getLayoutParams()).y;
            }
            paint(graphics, fonts, view, Math.max(0, x), Math.max(0, y));
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        ImageIO.write(image, "png", file);
        System.out.println("screenshot: " + file);
    }

    private static java.awt.Font font(String name) throws Exception {
        try (InputStream in = HostSession.class.getClassLoader().getResourceAsStream("fonts/" + name)) {
            return java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in);
        }
    }

    /** Text in the first font that has each character. */
    private static AttributedString styled(String text, java.awt.Font[] fonts, float size) {
        AttributedString styled = new AttributedString(text);
        for (int i = 0; i < text.length(); i++) {
            java.awt.Font chosen = fonts[0].canDisplay(text.charAt(i)) ? fonts[0] : fonts[1];
            styled.addAttribute(TextAttribute.FONT, chosen.deriveFont(size), i, i + 1);
        }
        return styled;
    }

    private static void paint(Graphics2D graphics, java.awt.Font[] fonts, View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getBackground() instanceof ColorDrawable) {
            graphics.setColor(new java.awt.Color(((ColorDrawable) view.getBackground()).getColor(), true));
            graphics.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView textView = (TextView) view;
            graphics.setColor(new java.awt.Color(textView.getCurrentTextColor(), true));
            int line = y + textView.getPaddingTop() + (int) textView.getTextSize();
            for (String text : textView.getText().toString().split("\n")) {
                if (!text.isEmpty()) graphics.drawString(styled(text, fonts, textView.getTextSize()).getIterator(), x + textView.getPaddingLeft(), line);
                line += (int) (textView.getTextSize() * 1.3f);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                paint(graphics, fonts, child, x + child.getLeft() - view.getScrollX(), y + child.getTop() - view.getScrollY());
            }
        }
    }
}
