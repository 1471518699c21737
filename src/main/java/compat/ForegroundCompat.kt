package compat

import android.app.Notification
import android.app.Service
import android.content.ComponentName
import app.ixrebex.WalkService

/** androidx.core's ServiceCompat.startForeground (API 29+): foreground with the service types its manifest entry declares. */
object ForegroundCompat {
    fun startForeground(service: Service, notification: Notification, id: Int = WalkService.NOTIF_ID) {
        val declared = service.packageManager.getServiceInfo(ComponentName(service, service.javaClass), 0)
        service.startForeground(id, notification, declared.foregroundServiceType)
    }
}
