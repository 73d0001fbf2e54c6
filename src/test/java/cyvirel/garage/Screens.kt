package cyvirel.garage

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

// What the screen tests read off the screens, as a user sees them.

/** Lays a list out on a screen tall enough that every row binds, as scrolling through it would. */
fun RecyclerView.laidOut(): RecyclerView = apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
}

/** The list [id] of a screen, laid out. */
fun Fragment.rows(id: Int): RecyclerView = requireView().findViewById<RecyclerView>(id).laidOut()

/** The row at [position] of a list. */
fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

/** The texts of [id] in the rows of a list. */
fun RecyclerView.texts(id: Int): List<String> = laidOut().let { rv ->
    (0 until (rv.adapter?.itemCount ?: 0)).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
}

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

/** The text of a saved PDF, where its words stand. */
fun pdfText(f: File): String = String(f.readBytes(), Charsets.ISO_8859_1)

/** The next screen [a] started, past the permission requests that the screens make on opening. */
fun started(a: Activity): Intent? =
    generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

/** The PDF viewer that [a] starts; a toast other than [passing] ends the wait and fails it with its text. */
fun pdfViewer(a: Activity, passing: String? = null): Intent {
    var viewer: Intent? = null
    waitFor("the PDF") { viewer = started(a); viewer != null || ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != passing }
    check(viewer != null) { "no PDF opened: ${ShadowToast.getTextOfLatestToast()}" }
    return viewer!!
}

/** The saved file that a PDF viewer was started with. */
fun Intent.pdfFile(): File = File(RuntimeEnvironment.getApplication().filesDir, data!!.path!!.removePrefix("/files/"))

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

/** Waits for [done] while the app's clock runs on [stepMs] a round, past its timers (the lists' 500 ms debounce, delayed loads) and background calls. */
fun waitFor(what: String, stepMs: Long = 100, done: () -> Boolean) =
    waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs)); done() }

/** A tap as the user makes it: the buttons drop a second tap within 1.5 s of the last. */
fun tap(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
    view.performClick()
}

/** Taps [view] and waits for the toast [text]. */
fun tapFor(view: View, text: String) {
    ShadowToast.reset()
    tap(view)
    waitUntil(text) { ShadowToast.getTextOfLatestToast() == text }
}

/** The fragment [T] of this screen, once it shows. */
inline fun <reified T : Fragment> FragmentActivity.shown(): T {
    var found: T? = null
    waitUntil(T::class.java.simpleName) {
        found = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isResumed && it.view != null }; found != null
    }
    return found!!
}

/** The remote config as an earlier start of the app leaves it: fetched from the server and active. */
fun remoteConfigFetched() {
    val fetch = FirebaseRemoteConfig.getInstance().fetchAndActivate()
    waitUntil("the remote config") { fetch.isComplete }
    check(fetch.isSuccessful) { "the remote config: ${fetch.exception}" }
}
