/*
 * Handles a tap on a driver in the choose-driver dialog. It closes the dialog and builds an
 * AssignDriverRequest from the chosen driver, the fragment's leadClicked and the stored
 * workshop_name. It then shows the loader and asks driverViewModel to assign the driver for the
 * fragment's workshopId.
 */
package cyvirel.garage.fragments.views.order_leads

import android.content.DialogInterface
import cyvirel.garage.api.request.AssignDriverRequest

internal class DriverSelectListener(
    private val driverNamesArray: Array<String>,
    private val driverListObserver: DriverListObserver
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, position: Int) {
        dialog.dismiss()
        // position indexes driverList directly. Null driver ids and mobiles, and a missing
        // leadClicked, become empty strings.
        val assignDriverRequest =
            AssignDriverRequest(
                driverListObserver.fragment.driverList[position].id ?: "",
                driverListObserver.fragment.leadClicked?.leadId ?: "",
                driverListObserver.fragment.driverList[position].mobile ?: "",
                driverListObserver.fragment.dashboardViewModel.getStringSharedPreference(
                    "workshop_name"
                ),
                driverListObserver.fragment.leadClicked?.address ?: "",
                driverListObserver.fragment.leadClicked?.mobile ?: ""
            )
        driverListObserver.fragment.showLoader()
        driverListObserver.fragment.driverViewModel.assignDriver(
            driverListObserver.fragment.workshopId,
            assignDriverRequest
        )
    }
}
