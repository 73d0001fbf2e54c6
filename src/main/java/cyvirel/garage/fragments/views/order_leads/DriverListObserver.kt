/*
 * Turns a driver-list result into a driver picker for OrderLeadListFragment. It hides the loader,
 * replaces the fragment's shared driverList with the received drivers and opens a single-choice
 * dialog of their names. Picking a name hands off to DriverSelectListener, which reads that same
 * driverList by position, so the dialog order must match the list order. A failure only shows the
 * error message as a toast.
 */
package cyvirel.garage.fragments.views.order_leads

import android.app.AlertDialog
import cyvirel.garage.R
import cyvirel.garage.api.response.GarageDriverModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils

internal class DriverListObserver(internal val fragment: OrderLeadListFragment) : (ResultState) -> Unit {
    override fun invoke(it: ResultState) {
        fragment.hideLoader()
        when (it) {
            is ResultState.Success -> {
                // Null data, or data that is not a List of GarageDriverModel, is ignored:
                // driverList keeps its old contents and no dialog appears.
                it.data?.let { it1 ->
                    (it1 as? List<GarageDriverModel>)?.let {
                        fragment.driverList.clear()
                        fragment.driverList.addAll(it)
                        // A successful but empty list still clears driverList, yet shows no
                        // dialog.
                        if (fragment.driverList.isNotEmpty()) {
                            // Names are copied index for index, so dialog row i is driverList[i];
                            // a null name shows as an empty row.
                            val driverNamesArray = Array(fragment.driverList.size) { "" }
                            var i = 0
                            for (element in fragment.driverList) {
                                driverNamesArray[i] = element.name ?: ""
                                i += 1
                            }
                            // If the fragment has no activity, no dialog is shown.
                            fragment.activity?.let { fragmentActivity ->
                                val driverBuilder = AlertDialog.Builder(fragmentActivity)
                                driverBuilder.setTitle(fragment.getString(R.string.choose_driver))
                                // The checked index -1 means no driver is preselected.
                                driverBuilder.setSingleChoiceItems(
                                    driverNamesArray,
                                    -1,
                                    DriverSelectListener(driverNamesArray, this)
                                )
                                driverBuilder.setNegativeButton(
                                    fragment.getString(R.string.media_picker_cancel),
                                    CancelDialogClickListener
                                )
                                driverBuilder.create().show()
                            }
                        }
                    }
                }
            }

            is ResultState.Failure -> {
                CommonUtils.showToast(fragment.activity, it.errorMessage)

            }
        }
    }
}
