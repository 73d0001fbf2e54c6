package cyvirel.garage.push

import android.content.res.Configuration
import cyvirel.garage.App
import cyvirel.garage.ServerRule
import cyvirel.garage.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** The stored language_code is the language of the app and its screens, also after a configuration change. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun theStoredLanguageOutlastsAConfigurationChange() {
        val app = RuntimeEnvironment.getApplication() as App
        val hindi = Locale("hi", "IN")
        server.prefs.putString(app, "language_code", "hi")
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(hindi, screen.resources.configuration.locales[0])

        // The system's language changes, and the host hands the new configuration to the app.
        RuntimeEnvironment.setQualifiers("fr-rFR")
        app.onConfigurationChanged(Configuration(app.resources.configuration))
        assertEquals(hindi, app.resources.configuration.locales[0])
        assertEquals(hindi, Locale.getDefault())
    }
}
