package cyvirel.garage

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import cyvirel.garage.activities.LoginActivity
import cyvirel.garage.activities.MainActivity
import org.robolectric.Robolectric
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import cyvirel.garage.utils.AppStorePreferences
import org.junit.rules.ExternalResource
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.AuthHandlers
import stub.Store
import stub.StubServer

/**
 * Starts the replacement server in-process on a free port and points the app at it through the
 * server_url setting, as a user of this setup would; stops both after the test. With [realSpinners]
 * the spinners select as on a device: on layout, with the row's view (Robolectric's default passes none).
 */
class ServerRule(private val realSpinners: Boolean = false) : ExternalResource() {
    lateinit var store: Store
    private lateinit var server: StubServer
    val prefs = AppStorePreferences()
    private val context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // Screens that an earlier test left open stay subscribed to the process-wide event bus and
        // would take this test's events too: each test starts on a fresh bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps the folders it found in a static cache, while each test's app has
        // folders of its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // The host starts the manifest's FirebaseInitProvider with the app; Robolectric doesn't.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        if (realSpinners) System.setProperty("robolectric.useRealSpinnerSelection", "true")
        store = Store(StubServer.seed())
        server = StubServer(store)
        prefs.putString(context, "server_url", "http://127.0.0.1:${server.start()}/")
    }

    override fun after() {
        server.stop()
        // Calls still under way fail now; their answers reach the screens of this test here, and
        // not the start of the next test, where this test's screens no longer have their app.
        val end = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        stopKoin()
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** The OTP that the server sent to this mobile, as the user reads it off the SMS. */
    fun otpFor(mobile: String): String = AuthHandlers.otps.getValue(mobile).otp

    /**
     * Logs in through the real login screens and opens the main screen that the login
     * starts; later jobs begin there.
     */
    fun logIn(mobile: String = "9876543210"): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtPhoneLF).setText(mobile)
        login.findViewById<View>(R.id.tvContinueLF).performClick()
        waitUntil("the OTP screen") { login.findViewById<View>(R.id.etOtpOtp) != null }
        login.findViewById<EditText>(R.id.etOtpOtp).setText(otpFor(mobile))
        login.findViewById<View>(R.id.tvSubmitOTP).performClick()
        var main: Intent? = null
        waitUntil("the main screen") { main = shadowOf(login).nextStartedActivity; main != null }
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
    }

    /** Runs the main looper until [done] holds, while the app's calls go on in the background. */
    fun waitUntil(what: String = "the screen", timeoutMs: Long = 10_000, done: () -> Boolean) =
        cyvirel.garage.waitUntil(what, timeoutMs, done)
}
