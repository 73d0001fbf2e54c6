/*
 * Routes the app at launch. It reads the stored ACCESS_TOKEN preference through a lazily created
 * LoginViewModel. One second later it closes itself and opens MainActivity when that value is
 * non-empty, or LoginActivity otherwise.
 */
package cyvirel.garage.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import cyvirel.garage.R
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.viewmodel.LoginViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

class SplashActivity : BaseActivity<BaseViewModel>() {

    override fun getLayout() = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-argument getViewModel() here resolves to the override below, so this first call
        // is what creates loginViewModel.
        if (getViewModel().getStringSharedPreference("ACCESS_TOKEN").isNotEmpty()) {
            val mainIntent = Intent(this, MainActivity::class.java)
            Handler().postDelayed(
                {
                    // finish() takes the splash screen off the back stack, so pressing Back on the
                    // next screen does not return here.
                    finish()
                    startActivity(mainIntent)
                }, 1000
            )
        } else {
            val mainIntent = Intent(this, LoginActivity::class.java)
            Handler().postDelayed(
                {
                    finish()
                    startActivity(mainIntent)
                }, 1000
            )
        }
    }

    private val loginViewModel : LoginViewModel by lazy {
        getViewModel(LoginViewModel::class)
    }

    override fun getViewModel(): LoginViewModel {
        return loginViewModel
    }

}
