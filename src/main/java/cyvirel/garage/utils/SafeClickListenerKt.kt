/*
 * Installs a SafeClickListener with the default 1500 ms interval as the view's click listener.
 */
@file:JvmName("SafeClickListenerKt")

package cyvirel.garage.utils

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }

    setOnClickListener(safeClickListener)
}
