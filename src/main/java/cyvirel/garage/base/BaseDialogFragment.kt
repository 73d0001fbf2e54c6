/*
 * Gives the app's dialogs a shared frame: a subclass supplies getLayoutRes, which onCreateView
 * inflates without attaching to the container, and any onClick override should call super so the
 * keyboard closes first. showLoader and hideLoader cast the host activity to BaseActivity, so the
 * dialog must be shown from one; while detached they do nothing.
 */
package cyvirel.garage.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import cyvirel.garage.utils.CommonUtils

/**
 * Base for the dialogs: inflates the layout, hides the keyboard on clicks and reaches the host
 * activity's loader.
 */
abstract class BaseDialogFragment : DialogFragment(), View.OnClickListener {

    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onClick(v: View) {
        CommonUtils.hideKeyboard(activity)
    }

    fun showLoader() {
        activity?.let {
            (it as BaseActivity<*>).showLoader(true)
        }
    }

    fun hideLoader() {
        activity?.let {
            (it as BaseActivity<*>).showLoader(false)
        }
    }

    fun popBackStackAndHideKeyboard() {
        CommonUtils.hideKeyboard(activity)
        dismiss()
    }
}
