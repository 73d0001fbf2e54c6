package cyvirel.garage

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File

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
