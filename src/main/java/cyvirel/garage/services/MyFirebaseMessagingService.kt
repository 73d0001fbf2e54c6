/*
 * Turns incoming push messages into system notifications, but only for a user with a stored access
 * token. For each message it checks that token, registers two notification channels on Android 8
 * and later, then reads the payload's "type" field. A lead notification opens MainActivity, and a
 * payment notification opens OrderDetailsWrapperActivity. Titles and texts come from the payload,
 * with fixed fallback wording when a field is missing or empty. An empty data payload or any other
 * type value posts nothing.
 */
package cyvirel.garage.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import cyvirel.garage.R
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Notifications are only shown to a logged-in user.
        val accessToken = this.getSharedPreferences("GoMec-GarageAndroid", Context.MODE_PRIVATE)
            .getString("ACCESS_TOKEN", "")
        // A missing key returns the empty default, so both an absent and a blank token stop here,
        // before any channel is created.
        if (accessToken.isNullOrEmpty()) {
            return
        }
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Registering an existing channel ID again does not
        // duplicate it, so repeating this for every message keeps the two IDs that the builders
        // below post to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val newLeadNotificationChannel = NotificationChannel(
                "NewLead",
                "NewLeadChannel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            newLeadNotificationChannel.description = "Used to inform the user of a new lead"
            notificationManager.createNotificationChannel(newLeadNotificationChannel)

            val newPaymentNotificationChannel = NotificationChannel(
                "NewPayment",
                "NewPaymentChannel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            newPaymentNotificationChannel.description = "Used to inform the user of a new payment"
            notificationManager.createNotificationChannel(newPaymentNotificationChannel)
        }
        // Messages that carry only a notification part and no data map skip both branches.
        if (remoteMessage.data.isNotEmpty()) {
            val type = remoteMessage.data["type"]
            // There is no else branch, so a missing "type" (null) or an unknown value is ignored
            // silently.
            when (type) {
                "new_lead" -> {
                    val intent = Intent(this@MyFirebaseMessagingService, MainActivity::class.java)
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it are closed, and the intent is delivered to that instance.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("fromNotification", true)
                    intent.putExtra("type", "Cyvirel Leads")
                    // Missing payload fields become empty strings, so each extra is always present
                    // as a String.
                    intent.putExtra("order_type", remoteMessage.data["lead_type"] ?: "")
                    intent.putExtra("order_of", "")
                    intent.putExtra("arrival_mode", remoteMessage.data["arrival_mode"] ?: "")
                    intent.putExtra("selected_filter", remoteMessage.data["selected_statusids"] ?: "")

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the
                    // same request code, so a tap always carries the newest lead's filters.
                    val pendingIntent = PendingIntent.getActivity(
                        this@MyFirebaseMessagingService,
                        1234,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    val builder: NotificationCompat.Builder =
                        NotificationCompat.Builder(this@MyFirebaseMessagingService, "NewLead")
                            .setSmallIcon(R.drawable.notification_icon_new)
                            .setContentTitle(
                                remoteMessage.data["title"].takeIf {
                                    // takeIf yields null for both null and "", so a payload title
                                    // of "" falls back to "New Lead!!".
                                    !it.isNullOrEmpty()
                                } ?: "New Lead!!")
                            .setContentText(
                                remoteMessage.data["message"].takeIf {
                                    !it.isNullOrEmpty()
                                } ?: "A new lead has been assigned to you!!")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                    // The fixed ID 123 makes each new lead replace the previous lead notification
                    // instead of stacking. Payments use 124, so the two kinds never replace each
                    // other.
                    notificationManager.notify(123, builder.build())
                }

                "payment" -> {
                    val paymentIntent =
                        Intent(this@MyFirebaseMessagingService, OrderDetailsWrapperActivity::class.java)
                    paymentIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    paymentIntent.putExtra("fromNotification", true)
                    paymentIntent.putExtra("order_id", remoteMessage.data["order_id"] ?: "")
                    // Kotlin's equals on a nullable String returns false for null, so only an
                    // exact lowercase "true" sets the flag. "True" or a missing field gives false.
                    paymentIntent.putExtra("is_insurance", remoteMessage.data["is_insurance"].equals("true"))

                    val paymentPendingIntent = PendingIntent.getActivity(
                        this@MyFirebaseMessagingService,
                        12345,
                        paymentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    // The expanded view uses this style, while the collapsed view uses the
                    // builder's title and text, which repeat the same fallbacks.
                    val bigTextStyle = NotificationCompat.BigTextStyle()
                    bigTextStyle.setBigContentTitle(remoteMessage.data["title"].takeIf {
                        !it.isNullOrEmpty()
                    } ?: "New Payment!!")
                    // The summary line is fixed and ignores the payload.
                    bigTextStyle.setSummaryText("New payment received!!")
                    bigTextStyle.bigText(remoteMessage.data["message"].takeIf {
                        !it.isNullOrEmpty()
                    } ?: "New payment received for an order!!")

                    val paymentBuilder: NotificationCompat.Builder =
                        NotificationCompat.Builder(this@MyFirebaseMessagingService, "NewPayment")
                            .setSmallIcon(R.drawable.notification_icon_new)
                            .setContentTitle(
                                remoteMessage.data["title"].takeIf {
                                    !it.isNullOrEmpty()
                                } ?: "New Payment!!")
                            .setContentText(
                                remoteMessage.data["message"].takeIf {
                                    !it.isNullOrEmpty()
                                } ?: "New payment received for an order!!")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(paymentPendingIntent)
                            .setStyle(bigTextStyle)
                            .setAutoCancel(true)

                    // ID 124 means only the latest payment notification is shown at a time.
                    notificationManager.notify(124, paymentBuilder.build())
                }
            }
        }
    }
}
