/*
 * Turns Firebase data messages into notifications that open the app when tapped, and stores
 * refreshed device tokens. onMessageReceived hands the data map as JSON to showNotification, which
 * picks a title and downloads the optional image synchronously through downloadBitmap. It targets
 * HomeActivity when article_url is present and VideoActivity otherwise. On Android O and later it
 * creates the high-importance channel, then posts the result of buildNotification, whose layout
 * depends on whether an image bitmap was obtained.
 */
package com.lanlatec.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.Constants
import app.ads.PrefUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanlatec.R
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.VideoActivity
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

class FireMsgService : FirebaseMessagingService() {
    // [START receive_message]
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Messages with an empty data map post nothing, even if they carry a notification
            // payload.
            showNotification(this, JSONObject(remoteMessage.data))
        }
    }
    // [END receive_message]

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")
        PrefUtils.putPrefString(this, AppConstants.PrefKeys.tokenNewKey, token, AppConstants.PrefKeys.sharedPrefFile)
        AppUtils.syncDeviceTokens(this)
    }

    private fun buildNotification(context: Context, pIntent: PendingIntent, title: String, message: String, bmp: Bitmap?, channelId: String): Notification {

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context, channelId)
        //header icon
        builder.setSmallIcon(R.mipmap.ic_small_notification)
        builder.color = ContextCompat.getColor(context, R.color.colorAccent)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(title)
        builder.setContentText(message)

        // Without an image, only the collapsed custom view is set, showing the title, and the
        // launcher icon serves as the large icon. With an image, both the collapsed and the
        // expanded views show the title and the bitmap.
        if (bmp == null) {
            val notificationViews = RemoteViews(packageName, R.layout.notification_small)
            notificationViews.setTextViewText(R.id.tvTitle, title)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            builder.setCustomContentView(notificationViews)

        } else {
            //header image
            val notificationViews = RemoteViews(packageName, R.layout.notification_small_with_image)
            notificationViews.setTextViewText(R.id.tvTitle, title)
            notificationViews.setImageViewBitmap(R.id.imgLargePicture, bmp)
            val bigNotificationViews = RemoteViews(packageName, R.layout.notification_large)
            bigNotificationViews.setTextViewText(R.id.tvTitle, title)
            bigNotificationViews.setImageViewBitmap(R.id.imgBigPicture, bmp)

            builder.setCustomContentView(notificationViews)
            builder.setCustomBigContentView(bigNotificationViews)
        }
        // PRIORITY_HIGH sets how prominently the notification shows before Android O; from O
        // onward, the channel's IMPORTANCE_HIGH does.
        builder.priority = Notification.PRIORITY_HIGH
        builder.setContentIntent(pIntent)
        builder.setAutoCancel(true)
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        //message sound and vibration
        builder.setVibrate(longArrayOf(1000, 1000)).setSound(defaultSoundUri)
        builder.setChannelId(channelId)

        return builder.build()
    }


    private fun showNotification(context: Context, jsonObject: JSONObject) {
        Log.e("NOTIFICATION_LOG", "" + jsonObject)
        // optString yields an empty string for a missing key, so a payload without a title falls
        // back to the app name.
        val title: String = jsonObject.optString("title").let { if (it.isEmpty()) getString(R.string.app_name) else it }
        var message: String = jsonObject.optString("body")
        var articleUrl = ""
        var articleSlug = ""
        if (jsonObject.has("article_url")) {
            articleUrl = jsonObject.optString("article_url")
            articleSlug = jsonObject.optString("article_slug")
        }
        var videoSlug = ""
        var videoUrl = ""
        if (jsonObject.has("video_url")) {
            videoUrl = jsonObject.optString("video_url")
            videoSlug = jsonObject.optString("video_slug")
        }

        val imageUrl = jsonObject.optString("image")
        // For a missing or empty image, building the URL throws MalformedURLException, which is an
        // IOException, so bmp is null and the text-only layout is used.
        val bmp = downloadBitmap(imageUrl)
        val resultIntent: Intent
        val pendingIntent: PendingIntent?
        if (jsonObject.has("article_url")) {
            resultIntent = Intent(context, HomeActivity::class.java)
            resultIntent.putExtra(Constants.articleSlugKey, articleSlug)
            resultIntent.putExtra(Constants.articleUrlKey, articleUrl)
            resultIntent.putExtra(Constants.fromNotificationKey, true)
        } else {
            resultIntent = Intent(context, VideoActivity::class.java)
            resultIntent.putExtra(Constants.videoSlugKey, videoSlug)
            resultIntent.putExtra(Constants.videoUrlKey, videoUrl)
            resultIntent.putExtra(Constants.fromNotificationKey, true)
        }
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK with it
        // replaces any existing task so the target becomes its only activity.
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // The request code and the notification id both come from the current time in
        // milliseconds, truncated to Int. Notifications posted in different milliseconds therefore
        // get separate ids and separate pending intents, and do not replace each other.
        pendingIntent = PendingIntent.getActivity(
            context, Calendar.getInstance().timeInMillis.toInt(),
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        //channel id
        val channelId = getString(R.string.app_name)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        if (pendingIntent != null) {
            val notification = buildNotification(context, pendingIntent, title, message, bmp, channelId)
            notificationManager.notify(Calendar.getInstance().timeInMillis.toInt(), notification)
        }
    }

    /**
     * Blocks the calling thread on the connection. Any IOException, including a malformed URL or a
     * failed connection, is printed and yields null, as does a stream that BitmapFactory cannot
     * decode.
     */
    fun downloadBitmap(strURL: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(strURL)

            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            bitmap = connection.inputStream.use { inputStream -> BitmapFactory.decodeStream(inputStream) }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    companion object {
        private val TAG = "FCM"
    }
}
