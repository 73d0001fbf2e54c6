/*
 * Singleton dialog button listener that cancels the dialog it was clicked in and ignores the
 * clicked position.
 */
package cyvirel.garage.fragments.views.order_leads

import android.content.DialogInterface

internal object CancelDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, position: Int) {
        dialog.cancel()
    }
}
