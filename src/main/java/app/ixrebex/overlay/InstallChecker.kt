package app.ixrebex.overlay

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/** Checks off the main thread whether the stored licence entitlement has expired. */
object InstallChecker {
    private val checking = AtomicBoolean(false)

    /** Calls [onInstallExpired] on the main thread when the stored entitlement (license_expires_at) has expired. */
    fun checkInBackground(appContext: Context, onInstallExpired: () -> Unit) {
        if (!checking.compareAndSet(false, true)) return
        Thread({
            try {
                if (!LicenseManager(appContext).storedLicenseState().isValidAt(System.currentTimeMillis())) {
                    Handler(Looper.getMainLooper()).post { onInstallExpired() }
                }
            } catch (error: Exception) {
                Log.w("IxrebexInstallCheck", "Unable to read the stored licence entitlement", error)
            } finally {
                checking.set(false)
            }
        }, "IxrebexInstallCheck").apply { isDaemon = true }.start()
    }
}
