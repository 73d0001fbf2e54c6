/*
 * Base bottom-sheet dialog that inflates the subclass layout and makes the sheet non-cancelable.
 * It hides the keyboard when the view is created or destroyed and on every click. It subscribes to
 * the default EventBus only between onResume and onPause, so onMessageEvent receives
 * BaseEventBusModel events on the main thread only while the sheet is resumed. Loader calls are
 * forwarded to the host BaseActivity.
 */
package cyvirel.garage.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cyvirel.garage.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    @LayoutRes
    abstract fun fragmentLayout(): Int

    override fun onClick(v: View) {
        // Subclasses that override onClick must call super to keep the keyboard hidden.
        CommonUtils.hideKeyboard(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(fragmentLayout(), container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * onViewCreated
     *
     * @param view               View
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommonUtils.hideKeyboard(activity as FragmentActivity)
        // Back presses and taps outside no longer dismiss the sheet, so code must close it with
        // popBackStack or dismiss.
        isCancelable = false
    }

    /**
     * onDestroyView
     */
    override fun onDestroyView() {
        CommonUtils.hideKeyboard(activity as FragmentActivity)
        super.onDestroyView()
    }

    /**
     * Bus register
     */
    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the calls paired, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    /**
     * Bus unregister
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * onMessageEvent
     *
     * @param event BaseEventBusModel
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBusModel) {

    }

    fun popBackStack() {
        // This dismisses the dialog only and does not touch any fragment back stack.
        dismiss()
    }

    protected fun showLoader() {
        // The host must be a BaseActivity, and while the fragment is detached, activity is null
        // and the call is skipped.
        activity?.let {
            (it as BaseActivity<*>).showLoader(true)
        }
    }

    protected fun hideLoader() {
        activity?.let {
            (it as BaseActivity<*>).showLoader(false)
        }
    }


}
