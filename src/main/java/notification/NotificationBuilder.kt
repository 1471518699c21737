package notification

/** androidx.core's NotificationCompat.Builder. */
typealias NotificationBuilder = androidx.core.app.NotificationCompat.Builder
