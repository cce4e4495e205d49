/*
 * Keeps the app in the foreground while navigation runs by posting an ongoing notification as soon
 * as the service is created. It can only be started, not bound, and it stops itself when the user
 * removes the app's task.
 */
package calvinix.lechal.pod.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.calvinix.lechalapp.R

import androidx.core.app.NotificationCompat

class NavigationForegroundService : Service() {
    override fun onCreate() {
        super.onCreate()
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "LechalChannel")
        notificationBuilder.setContentTitle(getString(R.string.app_name))
        notificationBuilder.setContentText("Navigation is active")
        notificationBuilder.setSmallIcon(R.mipmap.lechal_white)
        // Notification id 2 identifies this service's notification, and on Android 8+ a channel
        // named "LechalChannel" must already exist.
        startForeground(2, notificationBuilder.build())
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system may recreate the service after killing it.
        return Service.START_STICKY_COMPATIBILITY
    }
}
