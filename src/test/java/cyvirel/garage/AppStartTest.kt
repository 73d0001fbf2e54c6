/*
 * The test runs under Robolectric with ServerRule, which it uses to wait for each screen. opens
 * builds an activity through setup and passes waitUntil the activity's name and the condition that
 * its window is attached. It then fails if the activity is finishing. The activities are opened
 * one after another in a single test.
 */
package cyvirel.garage

import android.app.Activity
import android.content.Intent
import cyvirel.garage.activities.LoginActivity
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.OrderDetailsWrapperActivity
import cyvirel.garage.activities.SplashActivity
import cyvirel.garage.fragments.views.createorder.CreateOrderActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app starts as its host starts it, with every Koin module, and each of its activities opens. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val server = ServerRule()

    private fun <T : Activity> opens(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)) {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        server.waitUntil("${type.simpleName}") { activity.window.decorView.isAttachedToWindow }
        // SplashActivity is exempt from the finishing check; any other activity that is finishing
        // fails the test with its name.
        assertFalse("${type.simpleName} closed itself", activity.isFinishing && type != SplashActivity::class.java)
    }

    @Test
    fun everyActivityOpens() {
        opens(SplashActivity::class.java)
        opens(LoginActivity::class.java)
        opens(MainActivity::class.java)
        // OrderDetailsWrapperActivity is given an order_id extra; the other activities start with
        // a bare intent.
        opens(OrderDetailsWrapperActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailsWrapperActivity::class.java).putExtra("order_id", "SGM-1001"))
        opens(CreateOrderActivity::class.java)
    }
}
