package decor

import android.view.View

/** androidx.core's SoftwareKeyboardControllerCompat: the window view the system-bar controllers act through. */
class WindowDecorHelper(val view: View)
