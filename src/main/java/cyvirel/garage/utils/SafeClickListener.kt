/*
 * Drops any click arriving less than defaultInterval milliseconds, 1500 by default, after the last
 * accepted one, timed by elapsedRealtime, which wall-clock changes do not affect.
 */
package cyvirel.garage.utils

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 1500, private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
