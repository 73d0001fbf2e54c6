/*
 * Dialog that captures a handwritten signature. Both buttons route to onClick: Clear wipes the
 * drawing canvas, and Save dismisses the dialog and posts a SignatureEvent on the default
 * EventBus. That event carries the drawn bitmap under the label "Signature Image", so whichever
 * screen subscribes to it receives the signature.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.kyanogen.signatureview.SignatureView

import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.garage.R
import cyvirel.garage.base.BaseDialogFragment

import org.greenrobot.eventbus.EventBus

class BikeOrderInventoryTakeSignatureFragment : BaseDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this as the listener means both clicks arrive at the onClick override below.
        requireView().findViewById<AppCompatButton>(R.id.btnClear).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener(this)
    }

    override fun getLayoutRes(): Int {
        return R.layout.take_signature
    }

    override fun onClick(view: View) {
        // The base handler runs before the button-specific branch.
        super.onClick(view)
        when(view.id) {
            R.id.btnClear -> {
                requireView().findViewById<SignatureView>(R.id.signature_view).clearCanvas()
            }
            R.id.btnSave -> {
                dismiss()
                // The bitmap is read from the SignatureView at the moment the event is built, so
                // it holds whatever was drawn up to the Save press.
                EventBus.getDefault().post(
                    SignatureEvent(
                        "Signature Image",
                        requireView().findViewById<SignatureView>(R.id.signature_view).signatureBitmap
                    )
                )
            }
        }
    }
}
