/*
 * Builds, in code and with no layout resource, a scrolling column holding two setup steps, each
 * with a pending status line and a button. The location button asks for the location permissions,
 * and the permission result calls checkSteps. The mock-location button opens the developer
 * settings. checkSteps reads both conditions afresh on each call: when both hold it starts
 * MainActivity and finishes; otherwise it updates the two status lines and the location button.
 * onCreate must assign the lateinit views before checkSteps runs, or reading them throws.
 */
package app.ixrebex

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.ixrebex.carousel.TaskRunnable
import app.ixrebex.overlay.MockLocationController
import app.ixrebex.overlay.RouteDialogs.checkPermissionCompat
import com.esri.core.geometry.J0_2

/**
 * First-run setup, shown by MainActivity until both hold: fine location is granted and this app is
 * the selected mock-location app. Re-checks on every resume and then starts MainActivity again.
 */
class SetupWizardActivity : AppCompatActivity() {
    private lateinit var locationStatus: TextView
    private lateinit var locationButton: Button
    private lateinit var mockStatus: TextView
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The callback ignores the grant map and re-reads the real
     * state, so a denial just leaves the location step pending.
     */
    private val requestLocation = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        checkSteps(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(J0_2.J(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before checkSteps can be reached, since checkSteps asks MockLocationController
        // whether this app is selected.
        MockLocationController.initialize(applicationContext)
        // Converts 24 dp to pixels for the column padding: density 2.0 gives 48, and toInt
        // truncates, so 2.625 gives 63 rather than 63.0.
        val pad = (24 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        // Creates a TextView with top padding of a third of pad (16 px when pad is 48), adds it to
        // the column and returns it, so a caller can keep a reference for later updates.
        fun text(resId: Int, sizeSp: Float = 16f) = TextView(this).apply {
            setText(resId)
            textSize = sizeSp
            setPadding(0, pad / 3, 0, 0)
        }.also(column::addView)
        text(R.string.setup_title, 22f)
        text(R.string.setup_intro)
        text(R.string.setup_location_title, 18f)
        text(R.string.setup_location_message)
        // Both status lines start as pending; checkSteps sets the real state afterwards.
        locationStatus = text(R.string.setup_step_pending)
        locationButton = Button(this).apply {
            setText(R.string.setup_location_button)
            // Coarse goes with fine: from Android 12 a fine request without coarse is not honoured.
            setOnClickListener {
                requestLocation.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
        }.also(column::addView)
        text(R.string.setup_mock_title, 18f)
        text(R.string.setup_mock_message)
        mockStatus = text(R.string.setup_step_pending)
        Button(this).apply {
            setText(R.string.setup_mock_button)
            setOnClickListener { openDeveloperOptions() }
        }.also(column::addView)
        // A ScrollView may hold only one direct child, so the whole column goes in as that child.
        setContentView(ScrollView(this).apply { addView(column) })
    }

    override fun onResume() {
        super.onResume()
        // Posted, so the check runs once the return from Settings has settled.
        Handler(Looper.getMainLooper()).post(TaskRunnable(this, 15))
    }

    private fun openDeveloperOptions() {
        // Some devices have no activity for the developer settings action; the toast replaces what
        // would otherwise be a crash.
        try {
            startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        } catch (error: ActivityNotFoundException) {
            Toast.makeText(this, R.string.setup_mock_open_failed, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /** Starts MainActivity once both steps hold; otherwise shows which step is left. */
        @JvmStatic
        fun checkSteps(activity: SetupWizardActivity) {
            // A late permission result or resume post can arrive after finish(); returning here
            // keeps MainActivity from being started a second time.
            if (activity.isFinishing || activity.isDestroyed) return
            // Only fine location counts, so a user who grants approximate location alone still
            // sees this step as pending.
            val hasLocation = checkPermissionCompat(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val isMockApp = MockLocationController.isSelectedAsMockApp()
            if (hasLocation && isMockApp) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
                return
            }
            activity.locationStatus.setText(if (hasLocation) R.string.setup_step_done else R.string.setup_step_pending)
            // The button is disabled once the permission is granted and enabled again if it is
            // later revoked.
            activity.locationButton.isEnabled = !hasLocation
            activity.mockStatus.setText(if (isMockApp) R.string.setup_step_done else R.string.setup_step_pending)
        }
    }
}
