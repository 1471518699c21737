package systembars

import android.view.Window
import android.view.WindowInsetsController
import androidx.core.view.WindowInsetsControllerCompat
import decor.WindowDecorHelper

/** androidx.core's WindowInsetsControllerCompat.Impl: the light status and navigation bar switches of a window. */
abstract class SystemBars {
    protected abstract val controller: WindowInsetsControllerCompat

    fun setLightStatusBars(light: Boolean) = controller.setAppearanceLightStatusBars(light)

    fun setLightNavigationBars(light: Boolean) = controller.setAppearanceLightNavigationBars(light)
}

/** WindowInsetsControllerCompat.Impl30 (API 30+): the bars through the window's WindowInsetsController. */
class InsetsSystemBars(private val insetsController: WindowInsetsController, private val helper: WindowDecorHelper) : SystemBars() {
    var window: Window? = null

    override val controller: WindowInsetsControllerCompat
        get() = window?.let { WindowInsetsControllerCompat(it, helper.view) }
            ?: WindowInsetsControllerCompat.toWindowInsetsControllerCompat(insetsController)
}

/** WindowInsetsControllerCompat.Impl26 (API 26-29): light bars through the decor view's system UI flags. */
class DecorSystemBars(window: Window, helper: WindowDecorHelper) : SystemBars() {
    override val controller = WindowInsetsControllerCompat(window, helper.view)
}

/** WindowInsetsControllerCompat.Impl20/Impl23 (before API 26). */
class LegacySystemBars(window: Window, helper: WindowDecorHelper) : SystemBars() {
    override val controller = WindowInsetsControllerCompat(window, helper.view)
}
