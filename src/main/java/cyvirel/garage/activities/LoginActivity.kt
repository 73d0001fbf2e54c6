/*
 * Login screen that takes a phone number and accepts it only if it is exactly ten digits. It then
 * shows the loader and asks LoginViewModel to sign in. The observer registered in onCreate hides
 * the loader on each result. On success it adds the OTP fragment with the number in its bundle,
 * and on failure it shows the error message as a toast.
 */
package cyvirel.garage.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import cyvirel.garage.R
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.LoginViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity<BaseViewModel>() {

    override fun getLayout(): Int {
        return R.layout.activity_login
    }

    /**
     * The return type narrows BaseActivity's view model type to LoginViewModel, so
     * loginViewModel-specific calls need no cast.
     */
    override fun getViewModel(): LoginViewModel {
       return loginViewModel
    }

    /**
     * Resolved lazily through Koin on first access.
     */
    private val loginViewModel by viewModel<LoginViewModel>()
    /**
     * The pattern is anchored and used with matches, so "9876543210" passes while nine digits or a
     * "+91" prefix fail.
     */
    private val mobilePattern = "^[0-9]{10}$".toRegex()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setObserver()
        findViewById<AppCompatTextView>(R.id.tvContinueLF).setOnClickListener(this)
    }

    private fun setObserver() {
        getViewModel().getSignInUser().observe(this, EventObserver {
            showLoader(false)
            when (it) {
                is ResultState.Success -> {
                    val bundle = Bundle()
                    // The number is read from the field when the result arrives, so an edit made
                    // during the request is what the OTP screen receives.
                    bundle.putString("mobile", findViewById<AppCompatEditText>(R.id.edtPhoneLF)?.text.toString())
                    CommonUtils.addFragmentUtil(this, FragmentFactory.fragment("OTP", bundle))
                }
                is ResultState.Failure -> CommonUtils.showToast(this, it.errorMessage)
            }
        })
    }

    override fun onClick(v: View) {
        // Base handling runs before the view-specific branch below.
        super.onClick(v)
        when (v.id) {
            R.id.tvContinueLF -> {
                if (mobilePattern.matches(findViewById<AppCompatEditText>(R.id.edtPhoneLF).text.toString())) {
                    showLoader(true)
                    getViewModel().loginWithMobile(findViewById<AppCompatEditText>(R.id.edtPhoneLF).text.toString())
                } else CommonUtils.showToast(this, resources.getString(R.string.enter_valid_phone))
            }
        }
    }

}
