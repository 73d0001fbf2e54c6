package cyvirel.garage.interfaces

import android.view.View

/**
 * The positive or the negative answer of a dialog.
 */
interface DialogClick {
    fun onDialogClickSuccess(view: View, position: Int, extra: Any?)
    fun onDialogClickFailure(view: View, position: Int, extra: Any?)
}
