/*
 * Packs sixteen numbered deferred actions plus a fallback into one Runnable class, so callers can
 * post a single type to handlers or executors and choose the behaviour with the integer kind. Each
 * branch casts the two captured objects to the types it expects only when run, so a target or
 * argument of the wrong type for a kind fails with a ClassCastException at run time, not at
 * construction. Branches share no state; each reads only its own target and argument and the
 * fields those objects expose.
 */
package app.tasks

import util.StringFormat
import androidx.activity.OnBackPressedDispatcher
import backpress.FragmentBackHelper
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.ixrebex.MainActivity
import app.ixrebex.R
import app.ixrebex.OverlayService
import app.ixrebex.IxrebexBridge
import app.ixrebex.overlay.AirportOption
import app.ixrebex.overlay.LicenseManager
import app.ixrebex.overlay.MainActivityProvider
import app.ixrebex.overlay.LongPressTouchListener
import app.ixrebex.overlay.RuntimeDataUpdater
import app.ixrebex.overlay.OverlayUtilsKt
import app.ixrebex.overlay.UpdateManager
import androidx.core.os.HandlerCompat
import androidx.core.content.res.ResourcesCompat
import profile.ProfileInstallTask
import json.JsonObject
import java.util.concurrent.Semaphore
import java.util.Random
import okhttp3.Call

/**
 * 依 [kind] 分派到各流程的 Runnable；[target]/[argument] 存放捕獲到的兩個物件。
 */
class TaskRunnable(@JvmField val target: Any?, @JvmField val argument: Any?, @JvmField val kind: Int) :
    Runnable {
    override fun run() {
        // Any kind outside 0..15, negatives included, falls through to the else branch that
        // refreshes runtime data.
        when (kind) {
            0 -> (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            1 -> FragmentBackHelper.`_access$addObserverForBackInvoker`(target as FragmentActivity, argument as OnBackPressedDispatcher)
            // From API 28 an async handler is used so the post is not held back by synchronization
            // barriers; older versions get a plain main-looper Handler.
            2 -> {
                // 在主執行緒上隨機延遲後排程 profile 寫入
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerCompat.createAsync(Looper.getMainLooper())
                else Handler(Looper.getMainLooper())
                // nextInt(1000) yields 0..999, so the delay posted below falls between 5000 and 5999
                // ms.
                val randomDelay = Random().nextInt(Math.max(1000, 1))
                // ProfileInstallTask receives the captured Context and the constant 0; with
                // randomDelay 250 it runs 5250 ms after posting.
                handler.postDelayed(ProfileInstallTask(argument as Context, 0), (randomDelay + 5000).toLong())
            }
            3 -> {
                val task = argument as Runnable
                val lock = target as Semaphore
                // The semaphore is released in finally, so waiters are freed even when the task
                // throws, though the exception still propagates out of run.
                try {
                    task.run()
                } finally {
                    lock.release()
                }
            }
            4 -> {
                val manager = target as UpdateManager
                val message = argument as String
                // The toast is skipped once the manager is released or its activity is finishing
                // or destroyed, so no toast is shown for a dead window.
                if (!manager.released && !manager.activity.isFinishing && !manager.activity.isDestroyed) {
                    Toast.makeText(manager.activity, message, Toast.LENGTH_SHORT).show()
                }
            }
            5 -> {
                val manager = target as UpdateManager
                val call = argument as Call
                // The identity check ignores callbacks from an earlier download call that has
                // since been replaced, so only the current call switches the dialog to its
                // verifying state.
                if (!manager.released && manager.downloadCall === call) {
                    // The empty array means the localized string is fetched with no format
                    // arguments.
                    manager.progressDialog?.setTitle(manager.getLocalizedString(arrayOf(), R.string.update_verifying_title))
                    manager.progressBar?.isIndeterminate = true
                    manager.progressText?.text = manager.getLocalizedString(arrayOf(), R.string.update_verifying_message)
                }
            }
            6 -> MainActivity.showTrialPrompt(target as MainActivity, argument as Triple<String, String, String>)
            7 -> (argument as MainActivity).showTrialReminderIfNeeded(target as LicenseManager)
            8 -> {
                val host = target as MainActivity
                val theme = argument as String
                // Both the theme change and the overlay refresh are skipped for an activity that
                // is finishing or destroyed.
                if (!host.isFinishing && !host.isDestroyed) {
                    host.applyNativeUiTheme(theme)
                    val intent = Intent(host, OverlayService::class.java)
                    intent.action = "app.ixrebex.overlay.REFRESH_THEME"
                    OverlayUtilsKt.notifyRunning(host, intent)
                }
            }
            9 -> OverlayService.applyBubbleState(target as OverlayService, argument as AirportOption)
            10 -> OverlayService.applyResult(target as OverlayService, argument as JsonObject)
            11 -> OverlayService.showView(target as OverlayService, argument as View)
            12 -> OverlayService.showPanel(target as OverlayService, argument as LinearLayout)
            13 -> {
                val listener = target as LongPressTouchListener
                val service = argument as OverlayService
                // Removal needs both an uncancelled long press and an existing bubble view; the
                // toast is shown before the service stops itself.
                if (!listener.cancelled && service.bubbleView != null) {
                    StringFormat.showToast(service, R.string.overlay_bubble_removed, service, 0)
                    service.stopSelfClean()
                }
            }
            14 -> {
                val listener = target as LongPressTouchListener
                val service = argument as OverlayService
                // A cancelled long press leaves the pinned bubble in place.
                if (!listener.cancelled) {
                    service.removePinnedBubble()
                }
            }
            15 -> IxrebexBridge.prefetchServerPoi(target as IxrebexBridge, argument as String)
            else -> {
                // 更新共用執行期資料；更新後呼叫回呼，失敗只記錄警告
                val host = target as Context?
                val result = runCatching {
                    // The callback runs only when refresh returns true and a provider was
                    // captured; a null host makes the !! throw inside runCatching, so it is logged
                    // like any other failure.
                    if (RuntimeDataUpdater.refresh(host!!)) {
                        (argument as MainActivityProvider?)?.invoke()
                    }
                }
                // Any exception thrown while refreshing or while calling the callback is logged as
                // a warning and not rethrown.
                val error = result.exceptionOrNull()
                if (error != null) {
                    Log.w(
                        "RuntimeDataUpdate",
                        "\u5171\u7528\u8cc7\u6599\u66f4\u65b0\u5931\u6557\uff0c\u7e7c\u7e8c\u4f7f\u7528\u5df2\u9a57\u8b49\u6216\u5167\u5efa\u8cc7\u6599\uff1a"
                            + error.message,
                        error
                    )
                }
            }
        }
    }
}
