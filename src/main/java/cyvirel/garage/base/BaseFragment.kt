package cyvirel.garage.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base for the screens' fragments, as BaseBottomSheetFragment is for the sheets: inflates the
 * layout, hides the keyboard on clicks, receives bus events while resumed, and reaches the host
 * activity's loader and back stack.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    @LayoutRes
    abstract fun getLayoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onClick(v: View) {
        CommonUtils.hideKeyboard(activity)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBusModel) {

    }

    /**
     * True when the fragment handled the back press itself; BaseActivity then pops nothing.
     */
    open fun handleBackPress(): Boolean = false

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
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Opens the image picker; the picked files' paths come back to the activity's onActivityResult
     * under requestCode, as ImagePicker.EXTRA_IMAGE_PATH.
     */
    fun openImageGallery(activity: Activity, multiple: Boolean, requestCode: Int) {
        activity.startActivityForResult(
            Intent(activity, ImagePicker::class.java).putExtra(ImagePicker.EXTRA_MULTIPLE, multiple),
            requestCode
        )
    }
}
