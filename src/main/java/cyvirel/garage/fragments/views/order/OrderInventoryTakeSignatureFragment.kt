/*
 * Shows a dialog where the user draws a signature, and passes the drawing to the rest of the app
 * over EventBus. Save closes the dialog and posts a SignatureEvent with a label and the drawn
 * bitmap. Clear wipes the canvas and keeps the dialog open.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.kyanogen.signatureview.SignatureView
import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.garage.R
import cyvirel.garage.base.BaseDialogFragment
import org.greenrobot.eventbus.EventBus

class OrderInventoryTakeSignatureFragment : BaseDialogFragment() {

    override fun getLayoutRes() = R.layout.take_signature

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons route to onClick, which tells them apart by view id.
        requireView().findViewById<AppCompatButton>(R.id.btnClear).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnSave -> {
                dismiss()
                // The bitmap is taken from the signature view when Save is pressed, so subscribers
                // to SignatureEvent receive what was drawn at that moment.
                EventBus.getDefault().post(
                    SignatureEvent(
                        "Signature Image",
                        requireView().findViewById<SignatureView>(R.id.signature_view).signatureBitmap
                    )
                )
            }

            R.id.btnClear -> {
                requireView().findViewById<SignatureView>(R.id.signature_view).clearCanvas()
            }
        }

    }

}
