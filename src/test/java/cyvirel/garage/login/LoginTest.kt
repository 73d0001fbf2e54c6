/*
 * Walks the login flow under Robolectric. SplashActivity chooses the next screen, LoginActivity
 * takes the mobile number and then the OTP, and a success starts MainActivity and leaves the
 * session in prefs. Robolectric only records the activities that are started, so each next screen
 * is built from the Intent the previous one started. The right OTP is read from the stub server
 * with otpFor, and server.waitUntil polls for each answer.
 */
package cyvirel.garage.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import cyvirel.garage.R
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.LoginActivity
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The splash, the mobile number and the OTP, the main screen; and a stored session. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val server = ServerRule()
    /**
     * Read through a getter, so every use gets the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The splash hands on to the next screen after its second; that screen, as the host starts it. */
    private fun splashOpens(): Intent {
        // setup takes the splash through create, start and resume. The idle below then runs its
        // delayed hand-off.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // null if the splash has started nothing yet.
        return shadowOf(splash).nextStartedActivity
    }

    private fun AppCompatActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun AppCompatActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun askForOtp(mobile: String): AppCompatActivity {
        val intent = splashOpens()
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // The login screen is built from the splash's own Intent, extras included.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        login.type(R.id.edtPhoneLF, mobile)
        login.tap(R.id.tvContinueLF)
        return login
    }

    @Test
    fun aGarageLogsInWithItsMobileAndOtp() {
        val login = askForOtp("9876543210")
        // The OTP field appears in the same activity once the server accepts the number.
        server.waitUntil("the OTP screen") { login.findViewById<View>(R.id.etOtpOtp) != null }
        login.type(R.id.etOtpOtp, server.otpFor("9876543210"))
        login.tap(R.id.tvSubmitOTP)
        var next: Intent? = null
        // Keeps the Intent the wait found, since nextStartedActivity hands each started intent
        // back only once.
        server.waitUntil("the main screen") { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component?.className)
        // A successful login stores a non-empty access token and the garage's workshop id.
        assertTrue(server.prefs.getString(app, "ACCESS_TOKEN")!!.isNotEmpty())
        assertEquals("101", server.prefs.getString(app, "workshop_id"))
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    @Test
    fun anUnknownNumberAndAWrongOtpAreRefusedWithTheServersMessage() {
        askForOtp("9000000000")
        server.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "User not registered" }
        val login = askForOtp("9123456780")
        server.waitUntil("the OTP screen") { login.findViewById<View>(R.id.etOtpOtp) != null }
        // Picks whichever of two codes differs from the one the server issued, so the OTP is wrong
        // whatever the server's code is.
        login.type(R.id.etOtpOtp, if (server.otpFor("9123456780") == "0000") "1111" else "0000")
        login.tap(R.id.tvSubmitOTP)
        server.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
    }

    @Test
    fun aStoredSessionGoesStraightToTheMainScreen() {
        // With a token already stored, the splash goes straight to the main screen and skips
        // login.
        server.prefs.putString(app, "ACCESS_TOKEN", "a-session")
        assertEquals(MainActivity::class.java.name, splashOpens().component?.className)
    }
}
