/*
 * Collects a customer's name, phone and email in a dialog and sends them to listeners on the
 * default EventBus as a UserAddedEvent wrapping a CarUser. The fields may be prefilled from
 * arguments. The add button validates the input, posts the event and then dismisses the dialog.
 * The close button only hides the keyboard and dismisses.
 */
package cyvirel.garage.fragments.views.createorder

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import cyvirel.garage.R
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.fragments.eventbus.UserAddedEvent
import cyvirel.garage.utils.CommonUtils
import org.greenrobot.eventbus.EventBus

class AddUserFragment : BaseDialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setEventListeners()
        // The "mobile" argument is applied first, so a "leadModel" argument, when present,
        // overwrites the phone with its own mobile value; a missing "mobile" leaves the phone
        // field blank.
        arguments?.apply {
            requireView().findViewById<TextInputEditText>(R.id.userPhone)
                .setText(getString("mobile") ?: "")
            getParcelable<LeadModel>("leadModel").let {
                it?.let {
                    requireView().findViewById<TextInputEditText>(R.id.userName).setText(it.name)
                    requireView().findViewById<TextInputEditText>(R.id.userPhone).setText(it.mobile)
                    requireView().findViewById<TextInputEditText>(R.id.userEmail).setText(it.email)
                }
            }
        }
    }

    private fun setEventListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.closeAddUserFragment).setOnClickListener {
            CommonUtils.hideKeyboard(activity!!)
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.createOrderAddUser).setOnClickListener {
            val name = requireView().findViewById<TextInputEditText>(R.id.userName)
            if (name.text.toString().isEmpty()) {
                name.error = getString(R.string.enter_name)
                return@setOnClickListener
            }

            val number = requireView().findViewById<TextInputEditText>(R.id.userPhone).text.toString().trim()
            // Only a phone of exactly ten characters after trimming passes, e.g. "98765 43210"
            // keeps its inner space and is eleven characters, so it is rejected; email is not
            // checked at all.
            if (number.isEmpty() || number.length != 10) {
                requireView().findViewById<TextInputEditText>(R.id.userPhone).error = getString(R.string.enter_valid_phone_short)
                return@setOnClickListener
            }

            val carUser = CarUser()
            carUser.name = requireView().findViewById<TextInputEditText>(R.id.userName).text.toString().trim()
            carUser.mobile = number
            carUser.email = requireView().findViewById<TextInputEditText>(R.id.userEmail).text.toString().trim()
            // Listeners receive the trimmed values, and the dialog closes only after the post.
            EventBus.getDefault().post(UserAddedEvent(carUser))
            dismiss()
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_add_user

}
