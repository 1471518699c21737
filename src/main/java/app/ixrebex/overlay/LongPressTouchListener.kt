package app.ixrebex.overlay

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.ixrebex.OverlayService
import app.tasks.TaskRunnable
import kotlin.math.abs

/**
 * A long press on a bubble: kind 13 closes the overlay, kind 14 unpins a pinned bubble
 * (TaskRunnable runs either). Moving or lifting the finger calls it off; every touch also goes on
 * to [drag], which moves the bubble and takes taps (a lift after the long press goes on as a cancel).
 */
class LongPressTouchListener(
    private val service: OverlayService,
    kind: Int,
    private val drag: View.OnTouchListener,
) : View.OnTouchListener {
    @JvmField var cancelled = false
    private val task = TaskRunnable(this, service, kind)
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelled = false
                downX = event.rawX
                downY = event.rawY
                service.ui.postDelayed(task, pressMs())
            }
            MotionEvent.ACTION_MOVE -> if (abs(event.rawX - downX) > 12 || abs(event.rawY - downY) > 12) cancel()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting the finger after the long press ran is no tap.
                if (!cancelled && event.eventTime - event.downTime >= pressMs()) event.action = MotionEvent.ACTION_CANCEL
                cancel()
            }
        }
        return drag.onTouch(v, event)
    }

    private fun pressMs() = ViewConfiguration.getLongPressTimeout() * 2L

    private fun cancel() {
        cancelled = true
        service.ui.removeCallbacks(task)
    }
}
