/*
 * Runs the OTP step of a mobile sign-in. The user enters the code sent to the number passed in the
 * fragment arguments under "mobile", and submitting sends that number and code to
 * LoginViewModel.otpVerify. Two observers, registered in onViewCreated, handle the results. A
 * verified response whose role is "Operation/Garage" stores token, workshop and user values
 * through the view model's preference setters, subscribes to a Firebase topic, restarts the
 * application's modules and swaps the activity for MainActivity. Resending calls loginWithMobile
 * with the same number, and each result branch hides the loader that the request showed.
 */
package cyvirel.garage.fragments.views.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.messaging.FirebaseMessaging
import cyvirel.garage.App
import cyvirel.garage.R
import cyvirel.garage.activities.MainActivity
import cyvirel.garage.api.response.otp.OtpResponse
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class OTPFragment : BaseFragment() {

    /**
     * Resolved lazily, so the view model is first fetched when setObserver runs from
     * onViewCreated.
     */
    private val viewModel: LoginViewModel by lazy { getViewModel() }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_otp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
        requireView().apply {
            // The fragment itself is the listener for all three views, and onClick dispatches on
            // the view id.
            findViewById<AppCompatTextView>(R.id.tvSubmitOTP).setOnClickListener(this@OTPFragment)
            findViewById<AppCompatImageView>(R.id.tvBackOTP).setOnClickListener(this@OTPFragment)
            findViewById<AppCompatTextView>(R.id.tvResendOtpOTP).setOnClickListener(this@OTPFragment)
        }
        // Without arguments the description keeps its layout text. A missing "mobile" entry
        // formats the message with an empty string.
        arguments?.let { bundle ->
            requireView().findViewById<AppCompatTextView>(R.id.tvDescriptionOTP).text =
                getString(
                    R.string.enter_four_digit_otp_proceed_mobile,
                    bundle.getString("mobile", "")
                )
        }
    }

    private fun setObserver() {
        viewModel.otpVerifyStatus().observe(this, EventObserver { when (it) {
            is ResultState.Success -> {
                hideLoader()
                it.data?.let { data ->
                    val otpResponse = data as? OtpResponse
                    if (otpResponse != null) {
                        // Only garage operators may sign in here
                        if ((otpResponse?.userRoles
                                ?: "") == "Operation/Garage"
                        ) {
                            // When the fragment has no activity, nothing is stored and no
                            // navigation happens, even for a valid garage user.
                            activity?.let { activity ->
                                viewModel.putStringSharedPreference(
                                    "user_type",
                                    otpResponse?.userRoles
                                        ?: ""
                                )
                                // The token is written only when present, so an earlier
                                // ACCESS_TOKEN value stays if the response has none.
                                otpResponse?.accessToken?.token?.let { token ->
                                    viewModel.putStringSharedPreference(
                                        "ACCESS_TOKEN",
                                        token
                                    )
                                }
                                // run makes garageData the receiver, so id, location, name and
                                // garageContact below are its properties. If garageData is null,
                                // no workshop keys and no is_bikes_visible value are written.
                                otpResponse?.garageData?.run {
                                    id?.let { id ->
                                        viewModel.putStringSharedPreference(
                                            "workshop_id", id
                                        )
                                        // With the subject "PROD" the first branch is taken, so an
                                        // id of "42" subscribes to the topic "W_42".
                                        when ("PROD") {
                                            "PROD" -> {
                                                FirebaseMessaging.getInstance()
                                                    .subscribeToTopic("W_" + id)
                                            }

                                            "DEV" -> {
                                                FirebaseMessaging.getInstance()
                                                    .subscribeToTopic("DEV_W_" + id)
                                            }

                                            else -> {
                                                FirebaseMessaging.getInstance()
                                                    .subscribeToTopic("STAGING_W_" + id)
                                            }
                                        }
                                    }
                                    viewModel.putStringSharedPreference(
                                        "location",
                                        location ?: ""
                                    )
                                    // Falls back to "0" when the response carries no user id.
                                    viewModel.putStringSharedPreference(
                                        "workshop_user_id",
                                        otpResponse?.id ?: "0"
                                    )
                                    viewModel.putStringSharedPreference(
                                        "workshop_name",
                                        name ?: ""
                                    )
                                    viewModel.putStringSharedPreference(
                                        "workshop_mobile",
                                        garageContact ?: ""
                                    )
                                    viewModel.putBooleanSharedPreference(
                                        "is_bikes_visible",
                                        otpResponse?.isBikesVisible ?: false
                                    )
                                }
                                viewModel.putStringSharedPreference(
                                    "user_name",
                                    otpResponse?.name ?: ""
                                )
                                (this.activity?.application as App).run { this.reStartModule() }
                                // The intent is built from the captured activity, which is then
                                // finished and used to start MainActivity, leaving this screen off
                                // the task.
                                val intent = Intent(activity, MainActivity::class.java)
                                activity.finish()
                                activity.startActivity(intent)
                            }
                        } else CommonUtils.showToast(
                            activity,
                            getString(R.string.user_not_authenticate)
                        )
                    }
                }
            }

            is ResultState.Failure -> {
                hideLoader()
                // Verification failures show the error message from the result and leave the
                // entered code in place for another try.
                CommonUtils.showToast(activity, it.errorMessage)
            }

            else -> hideLoader()
        }
        })

        // On this path success only confirms the resend with a toast. Nothing is stored.
        viewModel.getSignInUser().observe(this, EventObserver { when (it) {
            is ResultState.Success -> {
                hideLoader()
                CommonUtils.showToast(activity, getString(R.string.otp_resend_msg))
            }

            is ResultState.Failure -> {
                hideLoader()
                CommonUtils.showToast(activity!!, it.errorMessage)
            }

            else -> hideLoader()
        }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            R.id.tvSubmitOTP -> {
                // Only emptiness is checked, so a code of any length is sent as typed.
                if (requireView().findViewById<AppCompatEditText>(R.id.etOtpOtp)?.text.toString()
                        .isEmpty()
                ) CommonUtils.showToast(activity, getString(R.string.otp_is_empty))
                else {
                    showLoader()
                    // The body keys are "mobile" and "otp". The mobile value falls back to an
                    // empty string when arguments or the entry are missing.
                    val requestBody = HashMap<String, Any>().apply {
                        put("mobile", (arguments?.getString("mobile", "") ?: ""))
                        put("otp", requireView().findViewById<AppCompatEditText>(R.id.etOtpOtp).text.toString())
                    }
                    viewModel.otpVerify(requestBody)
                }
            }

            R.id.tvBackOTP -> {
                // Leaves without sending anything and hides the keyboard as the back stack is
                // popped.
                popBackStackAndHideKeyboard()
            }

            R.id.tvResendOtpOTP -> {
                showLoader()
                // Unlike submit, this requires the "mobile" argument: a missing bundle or entry
                // throws here instead of sending an empty number.
                viewModel.loginWithMobile(arguments?.getString("mobile")!!)
            }
        }
    }
}
