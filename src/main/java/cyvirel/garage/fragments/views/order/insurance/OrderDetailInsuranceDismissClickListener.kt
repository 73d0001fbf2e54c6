/*
 * Click listener that dismisses the AlertDialog it was built with, whichever view was clicked.
 */
package cyvirel.garage.fragments.views.order.insurance

import android.app.AlertDialog
import android.view.View

internal class OrderDetailInsuranceDismissClickListener(private val mAlertDialog: AlertDialog) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        mAlertDialog.dismiss()
    }
}
