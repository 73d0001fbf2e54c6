package cyvirel.garage

import android.os.Looper
import com.google.firebase.FirebaseApp
import cyvirel.garage.utils.AppStorePreferences
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.AuthHandlers
import stub.Store
import stub.StubServer

/**
 * Starts the replacement server in-process on a free port and points the app at it through the
 * server_url setting, as a user of this setup would; stops both after the test.
 */
class ServerRule : ExternalResource() {
    lateinit var store: Store
    private lateinit var server: StubServer
    val prefs = AppStorePreferences()
    private val context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        // The host starts the manifest's FirebaseInitProvider with the app; Robolectric doesn't.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        store = Store(StubServer.seed())
        server = StubServer(store)
        prefs.putString(context, "server_url", "http://127.0.0.1:${server.start()}/")
    }

    override fun after() {
        server.stop()
        stopKoin()
    }

    /** The OTP that the server sent to this mobile, as the user reads it off the SMS. */
    fun otpFor(mobile: String): String = AuthHandlers.otps.getValue(mobile).otp

    /** Runs the main looper until [done] holds, while the app's calls go on in the background. */
    fun waitUntil(what: String = "the screen", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
