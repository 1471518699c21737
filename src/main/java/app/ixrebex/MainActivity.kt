/*
 * Hosts the app's web interface in a WebView served from bundled assets and links it to native
 * code through a JavaScript bridge that carries licence, billing, theme, overlay, update and
 * purchase calls. onCreate sends the user to a setup activity unless fine location is granted and
 * the app is the selected mock location app; otherwise it themes the window, builds the bridge,
 * loads city data and the WebView, asks for permissions and starts background licence and update
 * work. Activation links from launch intents, new intents or in-page navigation are parsed and
 * kept in licence preferences as a pending key, which is injected into the page only while
 * pageReady is true and the app page is loaded. Trial, battery-optimisation and old-package
 * dialogs are limited by timestamps and seen flags in a private preferences file.
 */
package app.ixrebex

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.ixrebex.overlay.ActivationLink
import app.ixrebex.overlay.AndroidJsBridge
import app.ixrebex.overlay.DefaultPlayBillingManager
import app.ixrebex.overlay.InstallChecker
import app.ixrebex.overlay.LicenseManager
import app.ixrebex.overlay.MockLocationController
import app.ixrebex.overlay.IxrebexWebViewClient
import app.ixrebex.overlay.PlayBillingManager
import app.ixrebex.overlay.UiTheme
import app.ixrebex.overlay.UpdateManager
import app.ixrebex.overlay.WalkControl
import app.ixrebex.overlay.WalkSessionStore
import app.ixrebex.overlay.RouteDialogs.checkPermissionCompat
import app.ixrebex.overlay.OverlayUtilsKt.startOverlay
import com.esri.core.geometry.J0_2
import decor.WindowDecorHelper
import json.JsonObject
import androidx.core.util.Pair as ValuePair
import systembars.DecorSystemBars
import systembars.InsetsSystemBars
import systembars.LegacySystemBars
import webassets.AssetPathHandler
import webassets.PathRoute
import webhelpers.ResourceReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    lateinit var webView: WebView
    lateinit var splashLayer: android.view.View
    /**
     * Private preferences holding prompt bookkeeping: the last battery prompt time, per-day seen
     * flags and trial_welcome_seen. Kotlin's lazy is synchronized by default, so the trial thread
     * and the UI thread share one instance.
     */
    private val uiPrefs by lazy { getSharedPreferences("ixrebex_ui", MODE_PRIVATE) }
    /**
     * Registered as a field initialiser so it exists before the activity starts, as the result API
     * requires. Whatever the user grants or denies, the battery prompt follows, so the two dialogs
     * come one after the other rather than together.
     */
    private val requestPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        Log.d(TAG, "permission result: $granted")
        showBackgroundExecutionPromptIfNeeded()
    }
    /**
     * Nullable, so onResume and onWindowFocusChanged do nothing when onCreate left early for setup
     * and never assigned it.
     */
    @JvmField var updateCoordinator: UpdateManager? = null

    private lateinit var bridge: IxrebexBridge
    private lateinit var licenseManager: LicenseManager
    /**
     * This class only ever clears it: before reloading the app page. dispatchPendingActivationKey
     * injects nothing while it is false.
     */
    @JvmField var pageReady = false
    lateinit var playBillingManager: PlayBillingManager

    /**
     * All dialog text in this class is read through J0_2.C(this) rather than the activity's own
     * resources, with an empty format-argument array.
     */
    private fun uiText(resId: Int): String = J0_2.C(this).getString(resId, *arrayOf<Any>())

    companion object {
        private const val TAG = "IxrebexMain"
        private const val APP_PAGE_URL = "https://appassets.androidplatform.net/assets/index.html"
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
        private const val BACKGROUND_PROMPT_INTERVAL_MS = 24L * 60L * 60L * 1000L
        private const val KEY_BACKGROUND_PROMPT_LAST_SHOWN_AT = "background_execution_prompt_last_shown_at"

        /** Shows a trial prompt (seen key, title, message) unless the activity is going away. */
        @JvmStatic
        fun showTrialPrompt(activity: MainActivity, prompt: Triple<String, String, String>) {
            // A dialog cannot be shown on a finishing or destroyed activity, so the call does
            // nothing then.
            if (activity.isFinishing || activity.isDestroyed) return
            UiTheme.createThemedDialog(activity)
                .setTitle(prompt.second)
                .setMessage(prompt.third)
                .setPositiveButton(activity.uiText(R.string.ok), null)
                .show()
        }
    }

    /**
     * Requires the exact scheme, host and path of APP_PAGE_URL; query and fragment are ignored. So
     * index.html?x=1#y still counts, while http, or another path on the same host, does not.
     */
    fun isAppPage(url: String?): Boolean {
        if (url == null) return false
        // A parse failure becomes null, and the method returns false.
        val parsed = runCatching { Uri.parse(url) }.getOrNull()
        return parsed != null &&
            parsed.scheme == "https" &&
            parsed.host == "appassets.androidplatform.net" &&
            parsed.path == "/assets/index.html"
    }

    override fun attachBaseContext(newBase: Context) {
        // The framework gets the context that J0_2.J derives from newBase, not newBase itself.
        super.attachBaseContext(J0_2.J(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised before the setup check, because isSetupComplete asks it whether this app is
        // the selected mock app.
        MockLocationController.initialize(applicationContext)
        // Runs before the setup redirect, so a key from the launching link is kept in preferences
        // even when this activity finishes at once.
        storeActivationIntentIfPresent(intent)

        // On this path nothing below runs, so webView, bridge and licenseManager stay
        // uninitialised. onNewIntent and onDestroy check webView with isInitialized for this
        // reason.
        if (!isSetupComplete()) {
            startActivity(Intent(this, SetupWizardActivity::class.java))
            finish()
            return
        }
        val initialTheme = UiTheme.loadSavedTheme(this)
        // Bar colours are applied before the layout is set. applyNativeUiTheme has to wait until
        // after setContentView because it looks up views from the layout.
        applySystemChrome(initialTheme)
        setContentView(R.layout.activity_main)
        webView = findViewById<WebView>(R.id.webView)
        splashLayer = findViewById(R.id.nativeSplash)
        applyNativeUiTheme(initialTheme)
        licenseManager = LicenseManager(applicationContext)
        playBillingManager = DefaultPlayBillingManager()

        // The theme, overlay and purchase callbacks hop onto the UI thread with runOnUiThread,
        // because WebView calls JavaScript interface methods on a background thread.
        bridge = IxrebexBridge(
            context = applicationContext,
            licenseManager = licenseManager,
            readSettingValue = { key -> licenseManager.getSettingValue(key) },
            onPlayBillingState = { payload -> dispatchPlayBillingState(payload) },
            onAppThemeChanged = { theme -> runOnUiThread { applyNativeUiTheme(theme) } },
            onOpenOverlay = { runOnUiThread { startOverlay(this) } },
            onCheckForUpdates = { app.ixrebex.overlay.MainActivityProvider(this, 1).invoke() },
            onRequestPlayPurchase = { runOnUiThread { launchPlayStorePurchase() } }
        )

        // Must come after the bridge exists, since the data is handed to it. setupWebView then
        // registers that bridge before loading the page.
        loadCityData()
        setupWebView()

        // True means a permission dialog was launched. The battery prompt then waits for the
        // result callback; otherwise it is shown right away.
        if (!requestRuntimePermissions()) {
            showBackgroundExecutionPromptIfNeeded()
        }

        updateCoordinator = UpdateManager(this, licenseManager)
        // The starter pack is fetched only when a relay URL is set and no cached starter_pack_json
        // exists. It runs on a named daemon thread so onCreate does not block on the network.
        if (LicenseManager.relayBaseUrl().isNotBlank() && licenseManager.preferences().getString("starter_pack_json", null) == null) {
            Thread { licenseManager.prefetchStarterPack() }.apply { name = "IxrebexStarterPack"; isDaemon = true }.start()
        }
        showTrialReminderIfNeeded(licenseManager)
        showLegacyDebugUninstallPromptIfNeeded()
        updateCoordinator?.checkForUpdates(true)
        app.ixrebex.overlay.NamedThreadFactory(1).newThread(app.tasks.TaskRunnable(applicationContext, app.ixrebex.overlay.MainActivityProvider(this, 2), 16)).start()
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Walks back through WebView history. At the first page the callback disables
                // itself and re-dispatches, so the next handler or the default action runs instead
                // of this callback again.
                override fun handleOnBackPressed() {
                    if (::webView.isInitialized && webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this one. The page is driven
        // only when a valid key was stored and the WebView exists.
        setIntent(intent)
        val activationUpdated = storeActivationIntentIfPresent(intent)
        if (activationUpdated && ::webView.isInitialized) returnToAppAndDispatchActivation()
    }

    private fun storeActivationIntentIfPresent(source: Intent?): Boolean {
        val uri = source?.data ?: return false
        val handled = storeActivationUriIfPresent(uri)
        // Clearing the data means reading this intent again does not store the same key a second
        // time.
        if (handled) source.data = null
        return handled
    }

    private fun storeActivationUriIfPresent(uri: Uri): Boolean {
        val activation = parseActivationUri(uri) ?: return false
        // A fresh LicenseManager is used because this also runs from onCreate before the
        // licenseManager field is assigned.
        val lm = LicenseManager(applicationContext)
        val key = activation.key.trim()
        // Repeats parseActivationUri's blank and 512-character limits on the trimmed key. The key
        // and auto flag are written in one editor, so they are applied together.
        val stored = key.isNotBlank() && key.length <= 512
        if (stored) {
            lm.preferences().edit().putString("pending_activation_key", key).putBoolean(
                "pending_activation_auto",
                activation.autoActivate
            ).apply()
        }
        if (stored) Log.i(TAG, "Stored activation link payload") else Log.w(TAG, "Ignored invalid activation link payload")
        return stored
    }

    /**
     * Accepts the custom scheme (host or path activate) or https on the web host with path
     * /activate. Example: custom host activate, key=AB CD, auto=Yes gives key ABCD with
     * autoActivate true; the same on http returns null.
     */
    private fun parseActivationUri(uri: Uri): ActivationLink? {
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase().orEmpty()
        val path = uri.path.orEmpty()
        val matchesCustomScheme = scheme == "ixrebex" && (host == "activate" || path == "/activate")
        val matchesHttpFallback = scheme == "https" && (host == "www.ixrebex.app" || host == "ixrebex.app") && path == "/activate"
        if (!matchesCustomScheme && !matchesHttpFallback) return null
        // Parameters are tried in order key, license_key, code. The first one present wins even if
        // blank, and is then rejected by the blank check.
        val rawKey = uri.getQueryParameter("key") ?: uri.getQueryParameter("license_key") ?: uri.getQueryParameter("code")
        // Removes all whitespace, not just the ends, so a key pasted with spaces or line breaks
        // still matches.
        val key = rawKey?.trim()?.replace(Regex("\\s+"), "") ?: return null
        if (key.isBlank() || key.length > 512) return null
        val autoValue = uri.getQueryParameter("auto") ?: uri.getQueryParameter("activate") ?: uri.getQueryParameter("auto_activate")
        // The match ignores case. A missing value makes autoValue null, which is not in the set,
        // so autoActivate is false.
        val autoActivate = autoValue?.lowercase() in setOf("1", "true", "yes")
        return ActivationLink(key, autoActivate)
    }

    /**
     * A ready app page gets the key at once. Otherwise the page is reloaded with pageReady
     * cleared, and the key stays pending in preferences until dispatchPendingActivationKey runs on
     * a ready page.
     */
    private fun returnToAppAndDispatchActivation() {
        if (!::webView.isInitialized) return
        if (pageReady && isAppPage(webView.url)) {
            dispatchPendingActivationKey()
        } else {
            pageReady = false
            webView.loadUrl(APP_PAGE_URL)
        }
    }

    /**
     * Consumes the pending key: both entries are removed before the script runs, so each stored
     * key is sent once and a second call finds nothing.
     */
    fun dispatchPendingActivationKey() {
        if (!::webView.isInitialized || !pageReady) return
        val lm = LicenseManager(applicationContext)
        val prefs = lm.preferences()
        val key = prefs.getString("pending_activation_key", null)?.trim()
        val pending = key?.takeIf { it.isNotBlank() }?.let {
            val auto = prefs.getBoolean("pending_activation_auto", false)
            prefs.edit()
                .remove("pending_activation_key")
                .remove("pending_activation_auto")
                .apply()
            JsonObject().apply {
                // putValue takes the value first and the key second, as its other uses in this
                // class do.
                putValue(it, "key")
                putBoolean("auto_activate", auto)
            }
        } ?: return
        // The return inside ifBlank leaves the whole method, not just the lambda.
        val acceptedKey = pending.optString("key", "").ifBlank { return }
        val autoActivate = pending.optBoolean("auto_activate", false)
        // The key enters the script through JsonObject.quote rather than being concatenated raw;
        // autoActivate is a Kotlin Boolean and prints as true or false.
        val quotedKey = JsonObject.quote(acceptedKey)
        // The payload is first kept on window, so a page whose receiver function is not defined
        // yet can still read it later. The receiver is called only when it is already a function.
        webView.evaluateJavascript(
            """
            window.__IXREBEX_PENDING_ACTIVATION = {
                key: $quotedKey,
                autoActivate: $autoActivate
            };
            if (typeof window.ixrebexReceiveActivationKey === 'function') {
                window.ixrebexReceiveActivationKey(
                    window.__IXREBEX_PENDING_ACTIVATION.key,
                    window.__IXREBEX_PENDING_ACTIVATION.autoActivate
                );
            }
            """.trimIndent(),
            null
        )
    }

    /**
     * Both conditions must hold. If either is lost later, the next onCreate redirects to setup
     * again.
     */
    private fun isSetupComplete(): Boolean {
        val hasGps = checkPermissionCompat(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val isMockApp = MockLocationController.isSelectedAsMockApp()
        return hasGps && isMockApp
    }

    /** Tells the user, with the licence's own expired text, that the stored licence has expired. */
    fun startInstallExpiredFlow() {
        if (isFinishing || isDestroyed) return
        UiTheme.createThemedDialog(this)
            .setTitle(uiText(R.string.install_expired_title))
            .setMessage(LicenseManager.expiredLicenseResult().optString("error", ""))
            .setPositiveButton(uiText(R.string.ok), null)
            .show()
    }

    override fun onResume() {
        super.onResume()
        val onInstallExpired = { startInstallExpiredFlow() }
        val appContext = applicationContext
        // startInstallExpiredFlow checks for a finishing or destroyed activity itself, so the
        // callback needs no guard of its own.
        InstallChecker.checkInBackground(appContext, onInstallExpired)
        // Asks for a walk restore only when no engine runs, a saved session exists, and
        // startPending flips from false to true atomically, so repeated resumes send a single
        // request.
        if (!WalkControl.hasCurrentEngine() && WalkSessionStore(this).loadSession() != null && WalkService.startPending.compareAndSet(false, true)) {
            val restoreIntent = Intent(this, WalkService::class.java).setAction("app.ixrebex.walk.RESTORE")
            try {
                // From API 26 a service started this way must be started with
                // startForegroundService. Start failures surface as RuntimeException subclasses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(restoreIntent)
                } else {
                    startService(restoreIntent)
                }
            } catch (error: RuntimeException) {
                // Resetting the flag lets the next resume try the restore again.
                WalkService.startPending.set(false)
                Log.e("IxrebexWalkService", "Unable to request walk restoration", error)
            }
        }
        // Restarts the overlay only if it is not running, the user left it enabled, and overlay
        // permission is still granted.
        if (!OverlayService.running &&
            getSharedPreferences("ixrebex_overlay_state", MODE_PRIVATE).getBoolean("enabled", false) &&
            Settings.canDrawOverlays(this)
        ) {
            startOverlay(this)
        }
        updateCoordinator?.checkForUpdates(false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // A prompt held while the window lacked focus is cleared before it is handled, so it
            // is shown once. Its parts are passed in the order second, first, third.
            val pending = updateCoordinator?.pendingPrompt
            if (pending != null) {
                updateCoordinator?.pendingPrompt = null
                updateCoordinator?.handleUpdateInfo(pending.second, pending.first, pending.third)
            }
        }
    }

    /**
     * Called at startup and from the bridge whenever the page changes theme. The isInitialized and
     * ?. guards keep it from throwing when views or lateinit fields are not yet set.
     */
    fun applyNativeUiTheme(theme: String) {
        UiTheme.applyTheme(this, theme)
        applySystemChrome(theme)
        val background = UiTheme.backgroundColor(theme)
        // The splash colour is picked separately from the background: black and white have their
        // own, and any other normalised theme gets rgb(23, 27, 24).
        val splashColor = when (UiTheme.normalizeTheme(theme)) {
            "black" -> android.graphics.Color.rgb(26, 34, 35)
            "white" -> android.graphics.Color.WHITE
            else -> android.graphics.Color.rgb(23, 27, 24)
        }
        findViewById<android.view.View>(R.id.rootLayout)?.setBackgroundColor(background)
        if (::webView.isInitialized) webView.setBackgroundColor(background)
        if (::splashLayer.isInitialized) splashLayer.setBackgroundColor(splashColor)
        findViewById<TextView>(R.id.nativeSplashTitle)?.setTextColor(if (UiTheme.isLightTheme(theme)) android.graphics.Color.rgb(23, 37, 30) else android.graphics.Color.rgb(241, 245, 233))
        findViewById<TextView>(R.id.nativeSplashHint)?.setTextColor(if (UiTheme.isLightTheme(theme)) android.graphics.Color.rgb(84, 101, 93) else android.graphics.Color.rgb(170, 182, 164))
        findViewById<android.view.View>(R.id.nativeSplashLogo)?.setBackgroundColor(UiTheme.accentColor(theme))
        findViewById<ProgressBar>(R.id.nativeSplashSpinner)?.indeterminateTintList = ColorStateList.valueOf(UiTheme.accentColor(theme))
    }

    /**
     * Chooses a bar controller by API level: the insets controller from R, decor-based from O,
     * legacy below. A true value for light asks for dark icons on light bars.
     */
    private fun applySystemChrome(theme: String) {
        val light = UiTheme.isLightTheme(theme)
        val background = UiTheme.backgroundColor(theme)
        window.statusBarColor = background
        window.navigationBarColor = background
        val accessor = WindowDecorHelper(window.decorView)
        val controller = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InsetsSystemBars(window.insetsController, accessor).also { it.window = window }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DecorSystemBars(window, accessor)
        } else {
            @Suppress("DEPRECATION")
            LegacySystemBars(window, accessor)
        }
        controller.setLightStatusBars(light)
        controller.setLightNavigationBars(light)
    }

    /**
     * Must run after the bridge is built, since addJavascriptInterface would otherwise read an
     * uninitialised lateinit. The settings turn off file and content access, geolocation, mixed
     * content, pop-up windows and zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Serves bundled assets under /assets/ and app resources under /res/
        val pathHandlers = ArrayList<ValuePair<String, AssetPathHandler>>()
        pathHandlers.add(ValuePair("/assets/", AssetPathHandler(this)))
        val resourceHandler = AssetPathHandler()
        resourceHandler.reader = ResourceReader(this, 1)
        pathHandlers.add(ValuePair("/res/", resourceHandler))
        val routes = ArrayList<PathRoute>()
        // Each prefix and handler pair becomes one PathRoute, in list order: /assets/ first, /res/
        // second.
        for (entry in pathHandlers) {
            routes.add(PathRoute(entry.first, entry.second))
        }
        val interceptor = com.esri.core.geometry.m0(routes)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(false)
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.javaScriptCanOpenWindowsAutomatically = false
        // The suffix is appended to the platform default, so the page can tell it runs inside this
        // app.
        settings.userAgentString = settings.userAgentString + " IxrebexAndroid/1.0"
        settings.setSupportZoom(false)
        settings.setSupportMultipleWindows(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = true
        }

        WebView.setWebContentsDebuggingEnabled(false)
        webView.webViewClient = IxrebexWebViewClient(interceptor, this)
        webView.webChromeClient = WebChromeClient()
        // Two objects are exposed to page scripts under separate names: the app bridge and an
        // AndroidJsBridge instance.
        webView.addJavascriptInterface(bridge, "IxrebexBridge")
        webView.addJavascriptInterface(AndroidJsBridge(), "__ixrebex_android")
        webView.loadUrl(APP_PAGE_URL)
    }

    /**
     * Returns true to stop the WebView loading and false to let it load. Only the app page itself
     * loads in place; other http(s) URLs and mailto open externally, while other schemes are
     * blocked.
     */
    fun handleWebViewNavigation(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase().orEmpty()
        // Activation links are checked first. Otherwise an https ixrebex.app/activate link would
        // fall into the http branch and open externally.
        if (storeActivationUriIfPresent(uri)) {
            returnToAppAndDispatchActivation()
            return true
        }
        if (scheme == "http" || scheme == "https") {
            val url = uri.toString()
            // Example: an http link to the activation path is not an activation (https only), so
            // it is opened externally.
            return if (isAppPage(url)) false else { openExternalUri(uri); true }
        }
        return when (scheme) {
            "mailto" -> {
                openExternalUri(uri)
                true
            }
            "ixrebex" -> {
                // A ixrebex link reaching this point was already rejected by
                // storeActivationUriIfPresent.
                Log.w(TAG, "Blocked malformed Pik Flyer activation link"); showActivationLinkError(); true
            }
            else -> {
                // Schemes such as javascript, intent, or an empty scheme end here and are dropped
                // without a dialog.
                Log.w(TAG, "Blocked unsupported WebView navigation scheme: $scheme")
                true
            }
        }
    }

    /**
     * Lowercases with Locale.US so the host and fragment checks do not depend on the device
     * locale. True when the host is the web host, with or without www, and the fragment is pricing
     * or the path starts with /checkout.
     */
    private fun isDirectPurchaseUri(uri: Uri): Boolean {
        val host = uri.host?.lowercase(Locale.US).orEmpty()
        val path = uri.path?.lowercase(Locale.US).orEmpty()
        val fragment = uri.fragment?.lowercase(Locale.US).orEmpty()
        return (host == "ixrebex.app" || host == "www.ixrebex.app") &&
            (fragment == "pricing" || path.startsWith("/checkout"))
    }


    private fun openExternalUri(uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "No external activity can open ${uri.scheme}", error)
            if (!isFinishing && !isDestroyed) {
                UiTheme.createThemedDialog(this)
                    .setTitle(uiText(R.string.no_external_app_title))
                    .setMessage(uiText(R.string.no_external_app_message))
                    .setPositiveButton(uiText(R.string.ok), null)
                    .show()
            }
        }
    }

    /**
     * Returns true only when a request was launched. Coarse is requested alongside fine, as
     * Android 12 requires; notifications are asked for only on API 33 and up, where they need a
     * runtime grant.
     */
    private fun requestRuntimePermissions(): Boolean {
        val needed = mutableListOf<String>()
        if (checkPermissionCompat(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            needed += android.Manifest.permission.ACCESS_FINE_LOCATION
            needed += android.Manifest.permission.ACCESS_COARSE_LOCATION
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkPermissionCompat(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            needed += android.Manifest.permission.POST_NOTIFICATIONS
        }
        if (needed.isEmpty()) return false
        requestPermission.launch(needed.toTypedArray())
        return true
    }

    /**
     * Exits quietly if the power service or its state is unavailable, or if the app already
     * ignores battery optimisations.
     */
    private fun showBackgroundExecutionPromptIfNeeded() {
        val powerManager = getSystemService(PowerManager::class.java)
        if (powerManager == null) {
            Log.w(TAG, "PowerManager unavailable; cannot check battery optimization")
            return
        }
        val ignoring = try {
            powerManager.isIgnoringBatteryOptimizations(packageName)
        } catch (error: RuntimeException) {
            Log.w(TAG, "Unable to read battery optimization state", error)
            return
        }
        if (ignoring) return
        val now = System.currentTimeMillis()
        val lastShown = uiPrefs.getLong(KEY_BACKGROUND_PROMPT_LAST_SHOWN_AT, 0L)
        val elapsed = now - lastShown
        // Example: last shown at T, now T+23h is skipped and T+25h shows. A stored 0, or a clock
        // moved backwards so elapsed is negative, also shows.
        if (lastShown > 0L && elapsed >= 0L && elapsed < BACKGROUND_PROMPT_INTERVAL_MS) return
        // The time is saved before the finishing check, so a prompt skipped because the activity
        // is going away still counts as shown for a day.
        uiPrefs.edit().putLong(KEY_BACKGROUND_PROMPT_LAST_SHOWN_AT, now).apply()
        if (isFinishing || isDestroyed) return
        UiTheme.createThemedDialog(this)
            .setTitle(uiText(R.string.background_setup_title))
            .setMessage(uiText(R.string.background_setup_message))
            .setPositiveButton(uiText(R.string.background_setup_open)) { _, _ ->
                openBackgroundExecutionSettings()
            }
            .setNegativeButton(uiText(R.string.background_setup_later), null)
            .show()
    }

    /**
     * Opens the direct exemption request and falls back to the app details screen if that request
     * screen is missing or blocked.
     */
    fun openBackgroundExecutionSettings() {
        val packageUri = Uri.parse("package:$packageName")
        val requestIntent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            data = packageUri
        }
        try {
            startActivity(requestIntent)
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "Battery optimization request screen unavailable", error)
            openApplicationDetailsSettings(packageUri)
        } catch (error: SecurityException) {
            Log.w(TAG, "Battery optimization request was blocked", error)
            openApplicationDetailsSettings(packageUri)
        }
    }

    /**
     * The last fallback: if app details cannot open either, the user gets an error dialog instead
     * of nothing.
     */
    private fun openApplicationDetailsSettings(packageUri: Uri) {
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
        } catch (error: ActivityNotFoundException) {
            Log.e(TAG, "Application settings screen unavailable", error)
            showBackgroundExecutionSettingsError()
        } catch (error: SecurityException) {
            Log.e(TAG, "Application settings screen was blocked", error)
            showBackgroundExecutionSettingsError()
        }
    }

    private fun showBackgroundExecutionSettingsError() {
        if (isFinishing || isDestroyed) return
        UiTheme.createThemedDialog(this)
            .setTitle(uiText(R.string.background_setup_open_failed_title))
            .setMessage(uiText(R.string.background_setup_open_failed_message))
            .setPositiveButton(uiText(android.R.string.ok), null)
            .show()
    }

    private fun showActivationLinkError() {
        // The dialog is built on the UI thread, so the method can be called from any thread.
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            UiTheme.createThemedDialog(this)
                .setTitle(uiText(R.string.activation_link_error_title))
                .setMessage(uiText(R.string.activation_link_error_message))
                .setPositiveButton(uiText(R.string.ok), null)
                .show()
        }
    }

    /**
     * Runs on a daemon thread because fetchTrialStatus may go to the network. Status comes from a
     * valid licence, the relay, or local trial data with trial_source local_dev when no relay URL
     * is set.
     */
    fun showTrialReminderIfNeeded(license: LicenseManager) {
        Thread(
            {
                val status = if (license.hasValidLicense()) {
                    JsonObject().apply {
                        putBoolean("success", true)
                        putBoolean("allowed", true)
                        putBoolean("paid", true)
                    }
                } else if (LicenseManager.relayBaseUrl().isNotBlank()) {
                    license.fetchTrialStatus(false)
                } else {
                    JsonObject().apply {
                        putBoolean("success", true)
                        putBoolean("allowed", license.localTrialStatus().optBoolean("full_trial_active", false))
                        putBoolean("paid", false)
                        putValue(license.localTrialStatus(), "trial")
                        putValue(license.trialUsageSnapshot(), "trial_usage")
                        putValue("local_dev", "trial_source")
                    }
                }
                // Owners and paid users get no prompt, and neither does a status without a trial
                // object.
                if (!status.optBoolean("owner", false) && !status.optBoolean("paid", false)) {
                    val trial = status.optJsonObject("trial")
                    if (trial != null) {
                        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                        // optInt takes the default first, so a missing remaining_days reads as 0
                        // and skips the ending prompt.
                        val remainingDays = trial.optInt(0, "remaining_days")
                        // A missing phase falls back to is_expired: expired means limited_free,
                        // otherwise full_trial.
                        val phase = trial.optString("phase", if (trial.optBoolean("is_expired", false)) "limited_free" else "full_trial")
                        // Each prompt is a (seen key, title, message) triple
                        val prompt = if (phase == "limited_free") {
                            Triple("trial_limited_$today", uiText(R.string.trial_limited_title), uiText(R.string.trial_limited_message))
                        } else if (!uiPrefs.getBoolean("trial_welcome_seen", false)) {
                            Triple("trial_welcome", uiText(R.string.trial_welcome_title), uiText(R.string.trial_welcome_message))
                        } else if (remainingDays in 1..2) {
                            Triple(
                                "trial_ending_${remainingDays}_$today",
                                J0_2.C(this).getQuantityString(R.plurals.trial_ending_title, remainingDays, remainingDays),
                                uiText(R.string.trial_ending_message)
                            )
                        } else {
                            null
                        }
                        if (prompt != null) {
                            val seenKey = "seen_" + prompt.first
                            if (!uiPrefs.getBoolean(seenKey, false)) {
                                // Marked seen before showing. Any prompt also sets
                                // trial_welcome_seen, so a limited prompt shown first means the
                                // welcome never appears.
                                uiPrefs.edit().putBoolean(seenKey, true).putBoolean("trial_welcome_seen", true).apply()
                                runOnUiThread {
                                    if (!isFinishing && !isDestroyed) {
                                        UiTheme.createThemedDialog(this)
                                            .setTitle(prompt.second)
                                            .setMessage(prompt.third)
                                            .setPositiveButton(uiText(R.string.ok), null)
                                            .show()
                                    }
                                }
                            }
                        }
                    }
                }
            },
            "IxrebexTrialStatus"
        ).apply { isDaemon = true }.start()
    }

    /**
     * Skipped when this build is the debug package itself or that package is absent. It shows at
     * most once per calendar day, marked before the finishing check.
     */
    private fun showLegacyDebugUninstallPromptIfNeeded() {
        if (packageName == "app.ixrebex.debug" || !isPackageInstalled("app.ixrebex.debug"))
            return
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val key = "legacy_debug_cleanup_seen_$today"
        if (uiPrefs.getBoolean(key, false)) return
        uiPrefs.edit().putBoolean(key, true).apply()
        if (isFinishing || isDestroyed) return
        UiTheme.createThemedDialog(this)
            .setTitle(uiText(R.string.legacy_debug_cleanup_title))
            .setMessage(uiText(R.string.legacy_debug_cleanup_message))
            .setPositiveButton(uiText(R.string.legacy_debug_cleanup_confirm)) { _, _ ->
                openLegacyDebugUninstallPage("app.ixrebex.debug")
            }
            .setNegativeButton(uiText(R.string.cancel), null)
            .show()
    }

    /**
     * API 33 and up use the PackageInfoFlags overload. A missing package gives false; any other
     * failure is logged and also gives false.
     */
    private fun isPackageInstalled(targetPackage: String): Boolean =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    targetPackage,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(targetPackage, 0)
            }
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        } catch (error: Throwable) {
            Log.w(TAG, "Unable to check legacy package: $targetPackage", error)
            false
        }

    /**
     * Opens the system uninstall screen for the package and falls back to its app details screen
     * when no activity handles ACTION_DELETE.
     */
    fun openLegacyDebugUninstallPage(targetPackage: String) {
        val uninstallIntent = Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:$targetPackage")
        }
        try {
            startActivity(uninstallIntent)
        } catch (error: ActivityNotFoundException) {
            Log.w(TAG, "No uninstall activity for $targetPackage", error)
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:$targetPackage"))
            )
        }
    }

    private fun loadCityData() {
        // A missing or unreadable asset, or a failure in the bridge while loading it, is only
        // logged; the app runs on without city data.
        runCatching {
            val json = AssetCrypto.readAssetText(this, "data/city_walk_areas.json")
            bridge.loadCityData(json)
        }.onFailure {
            Log.w(TAG, "city_walk_areas.json 尚未從 desktop 版同步，城市散步功能將無資料", it)
        }
    }

    /**
     * Without a billing manager the page gets a retryable failure state. Otherwise the page is
     * asked to show its licence panel, if it defines one.
     */
    private fun launchPlayStorePurchase() {
        if (!::playBillingManager.isInitialized) {
            dispatchPlayBillingState(JsonObject().apply {
                putBoolean("success", false)
                putBoolean("retryable", true)
                putValue("Google Play 付款服務尚未就緒，請稍後再試", "error")
            })
            return
        }
        webView.evaluateJavascript("window.showLicensePanel && window.showLicensePanel();", null)
    }

    private fun dispatchPlayBillingState(payload: JsonObject) {
        if (!::webView.isInitialized || isFinishing || isDestroyed) return
        // The payload is serialised and inlined as the call's argument, and the function is called
        // only if the page defines it.
        val json = payload.toString()
        webView.evaluateJavascript("window.ixrebexBillingStateChanged && window.ixrebexBillingStateChanged($json);", null)
    }

    override fun onDestroy() {
        // The update manager is released and the WebView stopped and destroyed before super. The
        // isInitialized check covers the early exit to setup.
        updateCoordinator?.release()
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroy()
    }

}
