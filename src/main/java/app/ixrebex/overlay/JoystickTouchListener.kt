/*
 * Turns touches on a round joystick pad into a heading and force on the service, and moves the
 * knob view to follow the finger. Down and move events clamp the finger's offset to a circle,
 * write the heading and force, and start the service's tick runnable on the first touch. Up,
 * cancel and outside events stop the motion. When J0_2.t() returns true, every event is consumed
 * and motion is stopped instead.
 */
package app.ixrebex.overlay

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import app.ixrebex.OverlayService
import app.ixrebex.R
import com.esri.core.geometry.J0_2
import util.StringFormat
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

class JoystickTouchListener(
    private val service: OverlayService,
    private val knob: View,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return if (J0_2.t()) {
            service.stopJoystickMotion(false)
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                StringFormat.showToast(service, R.string.mock_location_ixrebex_joystick_denied, service, Toast.LENGTH_SHORT)
            }
            true
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    val centerX = view.width / 2.0f
                    val centerY = view.height / 2.0f
                    val stickRadius = min(view.width, view.height) / 2.0f
                    val knobRadius = knob.width / 2.0f
                    // This radius keeps the knob inside the pad with a 5 px margin. Coercing it to
                    // at least 1 keeps the divisions below off zero and negative values. Example:
                    // a 200 px pad with a 40 px knob gives 100 - 20 - 5 = 75.
                    val maxDistance = (stickRadius - knobRadius - 5f).coerceAtLeast(1f)
                    var dx = event.x - centerX
                    var dy = event.y - centerY
                    val distance = hypot(dx.toDouble(), dy.toDouble()).toFloat()
                    // Scales the offset back onto the edge in the same direction. A finger 150 px
                    // out with a maximum of 75 has its offset halved.
                    if (distance > maxDistance) {
                        val factor = maxDistance / distance
                        dx *= factor
                        dy *= factor
                    }
                    knob.translationX = dx
                    knob.translationY = dy
                    // atan2(dx, -dy) gives a compass heading with 0 at screen-up and 90 to the
                    // right, because screen y grows downward. Adding 360 and taking the remainder
                    // maps -90 to 270.
                    service.joystickDirectionDegrees =
                        (atan2(dx.toDouble(), -dy.toDouble()) * 180.0 / PI + 360.0) % 360.0
                    // Force runs from 0 to 1 and reaches 1 at or beyond the edge.
                    service.joystickForce = min(distance, maxDistance) / maxDistance
                    // Only the first event of a gesture opens a session. Removing callbacks before
                    // posting keeps a single tick runnable queued.
                    if (!service.joystickMoving) {
                        service.joystickWriterSession = MockLocationController.nextSequence()
                        service.joystickMoving = true
                        service.joystickLastTickMs = SystemClock.elapsedRealtime()
                        service.ui.removeCallbacks(service.joystickTickRunnable)
                        service.ui.post(service.joystickTickRunnable)
                    }
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    service.stopJoystickMotion()
                    view.performClick()
                    true
                }
                else -> false
            }
        }
    }
}
