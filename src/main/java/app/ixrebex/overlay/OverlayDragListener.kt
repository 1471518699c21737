/*
 * Lets the user drag an overlay window or tap it. The target view and its WindowManager params
 * come from viewResolver, then the touched view's parent, then the service's known overlays, in
 * that order. A down records the start point. A move past 12 px becomes a drag that updates the
 * params, clamps them and reports through onMove. On release, a drag snaps to a side edge when
 * moverX is set, and an unmoved up calls onClick. The fields carry one gesture's start between
 * events.
 */
package app.ixrebex.overlay

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.ixrebex.OverlayService
import kotlin.math.abs

class OverlayDragListener(
    private val service: OverlayService,
    private val onClick: (() -> Unit)? = null,
    private val moverX: Boolean = false,
    private val viewResolver: ((View) -> Pair<View?, WindowManager.LayoutParams?>?)? = null,
    private val onMove: (WindowManager.LayoutParams, View) -> Unit,
) : View.OnTouchListener {
    /**
     * Raw screen coordinates of the down, so the offset isn't skewed when the window moves under
     * the finger.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0
    private var startY = 0
    private var dragging = false

    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        val resolved = viewResolver?.invoke(v)
        // Without a resolver, the touched view's parent is dragged. A touched view with no View
        // parent ends handling.
        val view = resolved?.first ?: v.parent as? View ?: return false
        // Falls back to the service's known overlays; the result overlay is the last resort.
        val params = resolved?.second
            ?: view.layoutParams as? WindowManager.LayoutParams
            ?: service.walkCtrlParams?.takeIf { service.walkCtrlView == view }
            ?: service.pippiCtrlParams?.takeIf { service.pippiCtrlView == view }
            ?: service.pippiTimerParams?.takeIf { service.pippiTimerView == view }
            ?: service.eventCtrlParams?.takeIf { service.eventCtrlView == view }
            ?: service.currentLocationParams?.takeIf { service.currentLocationView == view }
            ?: service.joystickControlParams?.takeIf { service.joystickControlView == view }
            ?: service.resultParams
            ?: return false

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = ev.rawX
                downRawY = ev.rawY
                startX = params.x
                startY = params.y
                dragging = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downRawX
                val dy = ev.rawY - downRawY
                // 12 px of slop, so small wobble keeps the gesture a tap. Once set, dragging stays
                // true until the next down.
                if (!dragging && (abs(dx) > 12 || abs(dy) > 12)) {
                    dragging = true
                }
                if (dragging) {
                    // Example: a window that started at x=100, with the finger 30 px to the right,
                    // gets x=130 before clamping.
                    params.x = (startX + dx).toInt()
                    params.y = (startY + dy).toInt()
                    service.clampOverlayPosition(view, params)
                    onMove(params, view)
                }
                return true
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    val metrics = service.resources.displayMetrics
                    val inset = service.dp(4)
                    val playW = view.width
                    // The rightmost x that leaves an inset gap. On a screen too narrow for that,
                    // it falls back to inset.
                    val maxX = (metrics.widthPixels - playW - inset).let { if (it < inset) inset else it }
                    if (moverX) {
                        val centerX = params.x + playW / 2
                        val mitadX = metrics.widthPixels / 2
                        // Snaps by which half holds the window's center. Example: on a 1080 px
                        // screen, a 200 px window at x=500 has its center at 600, which is at
                        // least 540, so it goes to maxX.
                        params.x = if (centerX >= mitadX) maxX else inset
                    }
                    service.clampOverlayPosition(view, params)
                    onMove(params, view)
                } else if (ev.action == MotionEvent.ACTION_UP) {
                    onClick?.invoke()
                }
                return true
            }
        }
        return false
    }
}
