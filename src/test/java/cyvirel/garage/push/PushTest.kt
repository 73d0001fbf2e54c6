/*
 * These tests push messages straight into the messaging service's onMessageReceived, as a host
 * delivery would, and read the result from the shadow NotificationManager. Lead notifications are
 * looked up under id 123 and payment notifications under id 124. tap follows the PendingIntent
 * inside a notification, so the screen under test is built from the same Intent a user's tap would
 * fire. Each test that expects a notification calls server.logIn before deliver, because no
 * notification appears without a session.
 */
package cyvirel.garage.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.services.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Push messages as the host delivers them, their notifications and the screens they open. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val server = ServerRule()
    /**
     * A getter, so every use fetches the current Robolectric application rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter: each use asks the application for the notification service again and wraps it
     * in its shadow, which records what was posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * The service is built and created fresh for each message, and the pairs become the message's
     * data map.
     */
    private fun deliver(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

    /** Taps notification [id]: its PendingIntent starts the activity it holds. */
    private fun <T : Activity> tap(id: Int, type: Class<T>): T {
        // getNotification returns null when nothing was posted under the id, so an unposted
        // notification fails here with a NullPointerException.
        val intent: Intent = shadowOf(notifications.getNotification(id).contentIntent).savedIntent
        // The target class is compared by name before launching, so a notification routed to the
        // wrong screen fails as a clear mismatch instead of a cast or lifecycle error.
        assertEquals(type.name, intent.component?.className)
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test looks them up.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun aNewLeadMessageOpensTheLeadListOfItsFilters() {
        server.logIn("9123456780")
        // The filter keys ride in the message data; the screen the tap opens must apply them to
        // the lead list it shows.
        deliver("type" to "new_lead", "lead_type" to "retail", "arrival_mode" to "pickup", "selected_statusids" to "11",
            "title" to "New pickup lead")
        // A new lead posts under id 123 on the NewLead channel, with the message's title as its
        // title.
        val n = notifications.getNotification(123)
        assertEquals("NewLead", n.channelId)
        assertEquals("New pickup lead", shadowOf(n).contentTitle)
        val main = tap(123, MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.rvOrderLeadItemsOLLF)
        // The list asks for its rows after a 500 ms debounce on the main looper's clock.
        server.waitUntil("the leads") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); list.adapter!!.itemCount > 0 }
        // Exactly one lead matches the retail, pickup and status 11 filters carried by the
        // message.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aPaymentMessageOpensTheOrdersPaymentTabAndBackGoesToTheMainScreen() {
        server.logIn()
        deliver("type" to "payment", "order_id" to "SGM-1004", "is_insurance" to "false", "message" to "Rs 4720 received")
        // A payment posts under id 124 on the NewPayment channel, and its message becomes the
        // notification's text.
        val n = notifications.getNotification(124)
        assertEquals("NewPayment", n.channelId)
        assertEquals("Rs 4720 received", shadowOf(n).contentText)
        val order = tap(124, OrderDetailsWrapperActivity::class.java)
        val pager = order.findViewById<ViewPager>(R.id.orderViewPager)
        // The tabs are set only after the order has loaded, so the pager's adapter is null until
        // then.
        server.waitUntil("the order's tabs") { pager.adapter != null }
        // The opened order starts on the Payment tab for a non-insurance order.
        assertEquals("Payment", pager.adapter!!.getPageTitle(pager.currentItem))
        order.onBackPressed()
        // Back from an order opened by a notification starts MainActivity rather than only
        // finishing.
        assertEquals(MainActivity::class.java.name, shadowOf(order).nextStartedActivity.component?.className)
    }

    @Test
    fun anInsuranceOrdersPaymentIsItsNinthTab() {
        server.logIn()
        deliver("type" to "payment", "order_id" to "SGM-1006", "is_insurance" to "true")
        val pager = tap(124, OrderDetailsWrapperActivity::class.java).findViewById<ViewPager>(R.id.orderViewPager)
        server.waitUntil("the order's tabs") { pager.adapter != null }
        // With is_insurance true the Payment tab moves to index 8, the ninth page.
        assertEquals(8, pager.currentItem)
        assertEquals("Payment", pager.adapter!!.getPageTitle(8))
    }

    @Test
    fun noNotificationWithoutASessionOrForAnUnknownType() {
        // Sent before any login, so no lead notification may appear.
        deliver("type" to "new_lead")
        server.logIn()
        // Sent with a session, but its type matches no handled kind.
        deliver("type" to "other")
        assertNull(notifications.getNotification(123))
        // Neither delivery posted anything, not even under another id.
        assertEquals(0, notifications.size())
    }
}
