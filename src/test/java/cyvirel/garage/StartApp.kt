package cyvirel.garage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.firebase.FirebaseApp
import cyvirel.garage.activities.SplashActivity
import cyvirel.garage.utils.AppStorePreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host would, pointed at the replacement server by the server_url setting
 * (-Dserver.url, default http://127.0.0.1:8089/): App, then the launcher activity, then each
 * screen that one opens, saving a picture of each under target/screens/. Not a test: the README's
 * start command runs it on its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)
        AppStorePreferences().putString(app, "server_url", System.getProperty("server.url", "http://127.0.0.1:8089/"))
        val screens = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Intent(app, SplashActivity::class.java)
        var step = 1
        while (intent != null && step <= 5) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
            val view = activity.window.decorView
            val picture = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File(screens, "$step-${type.simpleName}.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen $step: ${type.simpleName}")
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
    }
}
