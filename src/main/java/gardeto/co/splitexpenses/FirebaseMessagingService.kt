/*
 * Links the device's messaging token to the current user and turns each incoming message into a
 * notification that opens the event list. onNewToken hands each new token to
 * sendRegistrationToServer. That function sits in the companion, so any code with a Context can
 * call it, not only this service. It stores a token at most once and saves the user only when the
 * list changed. onMessageReceived builds its notification on the channel MyApp declares.
 */
package gardeto.co.splitexpenses

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage

import gardeto.co.splitexpenses.Datas.DataManager
import gardeto.co.splitexpenses.UI.ListEvent.EventListActivity

/**
 * Keeps this device's token in the current user's notification_ids, where the expense screen finds the
 * tokens to notify, and shows the messages received on MyApp.CHANNEL_1_ID.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        sendRegistrationToServer(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A notification payload's title wins. A data-only message falls back to the data map, and
        // if both are absent the title stays null.
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        // Request code 0 and the same Intent make every notification share one PendingIntent.
        // FLAG_IMMUTABLE is needed because recent Android versions require a mutability flag.
        val intent = PendingIntent.getActivity(this, 0, Intent(this, EventListActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        // The id passed to notify is the hash of messageId. Distinct messages therefore stack,
        // while a repeated id replaces the earlier notification. A null messageId hashes to 0 in
        // Kotlin.
        val notification = NotificationCompat.Builder(this, MyApp.CHANNEL_1_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(message.messageId.hashCode(), notification)
    }

    companion object {
        fun sendRegistrationToServer(context: Context, token: String?) {
            // Null or empty tokens are dropped before the user is even loaded.
            if (token.isNullOrEmpty()) return
            val user = DataManager.sharedInstance.currentUser(context)
            // The contains check keeps notification_ids free of duplicates and skips the save when
            // nothing was added.
            if (!user.notification_ids.contains(token)) {
                user.notification_ids.add(token)
                user.save()
            }
        }
    }
}
