/*
 * Posts a notification that opens the app's launch activity. When a file is given, the intent also
 * carries it under "vid" with act 2102. On Android 8 and later the notification goes through a
 * channel that each helper creates once, and the icon is read lazily from the app's own package
 * info. Every call uses notification id 0, so each new notification replaces the one shown before.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat

class NotificationHelper(c: Context) {
    /**
     * Reads ctx only on first access to icon, which is after init has assigned it.
     */
    private val iconLazy = lazy { ctx.packageManager.getPackageInfo(ctx.packageName, 0).applicationInfo!!.icon }
    private var channelId: String? = null
    val icon: Int by iconLazy
    private lateinit var ctx: Context

    init {
        ctx = c
    }

    private fun createChannel() {
        // Below API 26, channelId stays null, so showNotification falls back to the builder that
        // takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId == null) {
                channelId = "notimsg"
                val channel = NotificationChannel(channelId!!, "小說更新", NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "檢查小說更新"
                val notiman = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notiman.createNotificationChannel(channel)
            }
        }
    }

    fun showNotification(title: String, text: String, file: String?) {
        val pm = ctx.packageManager
        val cls = pm.getLaunchIntentForPackage(ctx.packageName)!!
        // An existing instance of the launch activity is reused and any activities above it are
        // cleared.
        cls.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (file != null) {
            cls.putExtra("vid", file)
            cls.putExtra("act", 2102)
        }
        createChannel()
        val bb = if (channelId == null) NotificationCompat.Builder(ctx) else NotificationCompat.Builder(ctx, channelId!!)
        bb.setLargeIcon(BitmapFactory.decodeResource(ctx.resources, icon))
        bb.setSmallIcon(icon)
        bb.setContentTitle(title)
        bb.setTicker(title)
        bb.setContentText(text)
        bb.setWhen(System.currentTimeMillis())
        bb.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        bb.setAutoCancel(true)
        bb.setOngoing(false)
        bb.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
        // FLAG_CANCEL_CURRENT with the fixed request code 1 replaces any earlier pending intent,
        // so the extras from this call take effect.
        val pie = PendingIntent.getActivity(ctx, 1, cls, PendingIntent.FLAG_CANCEL_CURRENT)
        bb.setContentIntent(pie)
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 overwrites whatever notification this helper posted before.
        manager.notify(0, bb.build())
    }

    companion object {
        private var defaultId = 100
        private var instances: MutableMap<String, NotificationHelper> = LinkedHashMap()
    }
}
