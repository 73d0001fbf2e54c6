/*
 * Base activity that every screen extends: onCreate inflates the subclass layout, looks up an
 * optional loader view and creates the handler that times the exit prompt. Back presses go through
 * onPopBackStack. The fragment in fragment_container gets the first chance to handle them, and the
 * back stack is popped after that. A press nobody handles shows a toast and opens a two-second
 * window, and a second such press inside that window finishes the activity. Activity results are
 * passed on to every registered ActivityEventsListener.
 */
package cyvirel.garage.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import cyvirel.garage.R
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.fragments.views.createorder.CreateOrderActivity
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.RuntimeLocaleChanger
import timber.log.Timber

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener {

    /**
     * When true, the next unhandled back press finishes the activity, and cancelFinish resets it
     * to false after the delay.
     */
    private var shouldFinish = false
    /**
     * Stays null when the layout has no materialLoader view, and showLoader then does nothing.
     */
    private var progressBar: ProgressBar? = null

    protected abstract fun getLayout(): Int
    abstract fun getViewModel(): VM
    private lateinit var exitAppHandler: Handler
    /**
     * Kept as one instance so that removeCallbacks can cancel exactly the reset that onBackPressed
     * posted.
     */
    private val cancelFinish = Runnable { shouldFinish = false }

    protected var isFinished = false

    /**
     * When set, the next back press that no fragment handles finishes the activity
     *
     * @param shouldFinish boolean
     */
    fun onlyOneBackPressToExit(shouldFinish: Boolean) {
        // A cancelFinish that is already pending can still reset this to false when its delay
        // ends.
        this.shouldFinish = shouldFinish
    }

    fun showLoader(shouldShow: Boolean) {
        progressBar?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {

    }

    override fun attachBaseContext(context: Context) {
        // The context is wrapped before super sees it, so every later resource lookup goes through
        // the RuntimeLocaleChanger wrapper.
        super.attachBaseContext(RuntimeLocaleChanger.wrapContext(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        // Subclasses must call super.onCreate before they use showLoader or press back, since both
        // depend on the view and handler set here.
        progressBar = findViewById(R.id.materialLoader)
        exitAppHandler = Handler()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Listeners stay referenced until removeActivityEventListener is called, so their owners must
     * remove them.
     */
    private val activityEventsListeners = arrayListOf<ActivityEventsListener>()
    fun addActivityEventListener(listener: ActivityEventsListener) {
        activityEventsListeners.add(listener)
    }
    fun removeActivityEventListener(listener: ActivityEventsListener) {
        activityEventsListeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Every listener receives every result whatever its requestCode, so each listener must
            // filter for itself.
            activityEventsListeners.forEach { it.onActivityResult(requestCode, resultCode, data) }
        } catch (ignored: Exception) {}
    }

    interface ActivityEventsListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface ActivityResultEventListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    protected fun onPopBackStack(): Boolean {
        val fm = supportFragmentManager
        // If pending transactions were run, this press is treated as consumed and nothing else
        // happens.
        if (fm.executePendingTransactions()) {
            Timber.tag("Working...").d("")
            return true
        }
        // The cast requires the fragment in fragment_container to be a BaseFragment or absent.
        val fragmentHandler =
            fm.findFragmentById(R.id.fragment_container) as BaseFragment?
        var fragmentBackHandler =
            fragmentHandler != null && fragmentHandler.handleBackPress()


        // These two activities keep their last entry. With a count of 2 one entry is popped, but
        // with a count of 1 this returns false and the exit prompt runs.
        if (this is MainActivity || this is CreateOrderActivity) {
            if (fm.backStackEntryCount > 1 && !fragmentBackHandler) {
                supportFragmentManager.popBackStack()
                return true
            }
        } else {
            if (fm.backStackEntryCount > 0 && !fragmentBackHandler) {
                supportFragmentManager.popBackStack()
                return true
            }
        }
        // This is true only when the fragment handled the press itself.
        return fragmentBackHandler
    }

    override fun onBackPressed() {
        val isBackPressHandled = onPopBackStack()
        if (!isBackPressHandled) {
            if (shouldFinish) {
                exitAppHandler.removeCallbacks(cancelFinish)
                finish()
            } else {
                shouldFinish = true
                // The second press must come within 2000 ms. After that, cancelFinish makes the
                // next press show the toast again.
                exitAppHandler.postDelayed(cancelFinish, 2000)
                CommonUtils.showToast(this, resources.getString(R.string.exit_app))
            }
        }
    }
}
