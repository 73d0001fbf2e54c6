/*
 * Shows a bottom sheet of call and download actions for a single order, driven entirely by the
 * fragment arguments. onActivityCreated reads "is_bike" and "order_model" into one of two model
 * fields, routes every action row to onClick, then shows, hides or relabels rows from the order
 * kind, order type, owner, GST status and status text. onClick either opens the dialer with a
 * number taken from the held model, or posts a DownloadEvent carrying a numeric type and an order
 * id to the default EventBus, leaving the download itself to whatever subscribes. Setup must run
 * after the view exists, because every row lookup goes through requireView().
 */
package cyvirel.garage.fragments.views.order

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.appcompat.widget.AppCompatTextView

import cyvirel.garage.R
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.OrderViewModel

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderMenuBottomSheetFragment : BaseBottomSheetFragment() {

    /**
     * Set once from the "is_bike" argument and defaults to false. It decides which of the two
     * model fields below is filled in and which one onClick reads.
     */
    private var isBikeOrder: Boolean = false
    /**
     * After setup at most one of these two fields is non-null, because the same "order_model" key
     * fills exactly one of them.
     */
    private var bikeOrder: OrderBikeListItemModel? = null
    private var jobCardOrderModel: OrderModel? = null
    private val orderViewModel: OrderViewModel by viewModel()

    override fun fragmentLayout(): Int = R.layout.fragment_bottom_download_sheet

    /**
     * The rows are configured later in onActivityCreated, so only dismiss behaviour is set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets a back press or a tap outside the sheet close it.
        isCancelable = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // apply returns its non-null receiver, so the run { dismiss() } branch at the end is
        // reached only when the fragment has no arguments at all; the sheet then closes without
        // configuring any row.
        arguments?.apply {
            isBikeOrder = getBoolean("is_bike", false)
            if (isBikeOrder) {
                bikeOrder = getParcelable("order_model")
            } else {
                jobCardOrderModel = getParcelable("order_model")
            }

            // Each row's handler passes the clicked view on to onClick, which branches on the view
            // id, so one handler serves all seven rows.
            requireView().findViewById<AppCompatTextView>(R.id.tvCallUserBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvCallGarageBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadJobCardBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadSurveyorEstimateBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadSurveyorBillBSF)
                .setSafeOnClickListener {
                    onClick(it)
                }

            // A bike order shows only call-user and bill. The two surveyor rows are not touched on
            // this path, so they keep whatever visibility the layout gives them.
            if (isBikeOrder) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCallUserBSF).visibility =
                    VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvCallGarageBSF).visibility =
                    GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadJobCardBSF).visibility =
                    GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).visibility =
                    GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                    VISIBLE
            } else {
                // A missing model or order type becomes 0 and takes the else branch. Only type 103
                // gets the customer labels and visible surveyor rows, for example orderType 103
                // shows "customer estimate" and both surveyor downloads.
                when (jobCardOrderModel?.orderType ?: 0) {
                    103 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).text =
                            getString(R.string.customer_estimate)
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).text =
                            getString(R.string.customer_bill)
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloadSurveyorEstimateBSF).visibility =
                            VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloadSurveyorBillBSF).visibility =
                            VISIBLE
                        // The stdlib equals on a nullable String returns false for a null orderOf,
                        // so an order with no owner falls through to the status check below. The
                        // match ignores case, so "garage" also counts.
                        if (jobCardOrderModel?.orderOf.equals("Garage", ignoreCase = true)) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                VISIBLE
                            // A missing GST status is treated like "1"
                            if (jobCardOrderModel?.garageGstStatus?.equals("1") != false) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).visibility =
                                    VISIBLE
                                requireView().findViewById<View>(R.id.estimateSeparator).visibility =
                                    VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).visibility =
                                    GONE
                                requireView().findViewById<View>(R.id.estimateSeparator).visibility =
                                    GONE
                                // Without GST status "1" the bill row is relabelled as a proforma
                                // estimate; its download type 3 fetches the proforma bill then.
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).text =
                                    getString(R.string.proforma_estimate)
                            }
                        } else {
                            // The status text is lowercased, and a missing status becomes an empty
                            // string, which matches neither keyword and so hides the bill.
                            val status =
                                jobCardOrderModel?.status?.status?.lowercase(Locale.getDefault())
                                    ?: ""
                            // The bill row appears once the status mentions delivery or
                            // completion. For example, "Out for Delivery" shows it, while "In
                            // Progress" or "" hides it.
                            if (status.contains("delivery", true) || status.contains(
                                    "complete",
                                    true
                                )
                            ) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                    VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                    GONE
                            }
                        }
                    }
                    else -> {
                        // Same owner, GST and status rules as the type 103 branch, but the
                        // estimate and bill keep their layout labels and the surveyor rows are
                        // left as the layout sets them.
                        if (jobCardOrderModel?.orderOf.equals("Garage", ignoreCase = true)) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                VISIBLE
                            // A missing GST status is treated like "1"
                            if (jobCardOrderModel?.garageGstStatus?.equals("1") != false) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).visibility =
                                    VISIBLE
                                requireView().findViewById<View>(R.id.estimateSeparator).visibility =
                                    VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadEstimateBSF).visibility =
                                    GONE
                                requireView().findViewById<View>(R.id.estimateSeparator).visibility =
                                    GONE
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).text =
                                    getString(R.string.proforma_estimate)
                            }
                        } else {
                            val status =
                                jobCardOrderModel?.status?.status?.lowercase(Locale.getDefault())
                                    ?: ""
                            if (status.contains("delivery", true) || status.contains(
                                    "complete",
                                    true
                                )
                            ) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                    VISIBLE
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvDownloadBillBSF).visibility =
                                    GONE
                            }
                        }
                    }
                }
            }
        } ?: run {
            dismiss()
        }
    }

    /**
     * Branches on the id of the clicked row. The call rows open the dialer and the download rows
     * post an event.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCallUserBSF -> {
                if (isBikeOrder) {
                    // Every link from the order down to the mobile number must be present before
                    // dialling; otherwise the user sees a "not found" toast. ACTION_DIAL only
                    // pre-fills the dialer and does not place the call.
                    if (bikeOrder != null && bikeOrder?.bikeInfo != null && bikeOrder?.bikeInfo?.userInfo != null && bikeOrder?.bikeInfo?.userInfo?.mobile != null) {
                        try {
                            val phoneIntent = Intent(Intent.ACTION_DIAL)
                            phoneIntent.data =
                                Uri.parse("tel:" + bikeOrder?.bikeInfo?.userInfo?.mobile)
                            // startActivity throws when no app handles ACTION_DIAL. The catch
                            // turns that, or any other failure while building the intent, into a
                            // dialer error toast.
                            startActivity(phoneIntent)
                        } catch (e: Exception) {
                            CommonUtils.showToast(activity, getString(R.string.dialer_error))
                        }
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.phone_number_not_found)
                        )
                    }
                } else {
                    // For job card orders the customer number comes straight from the order's
                    // phone field, not from nested user info.
                    if (jobCardOrderModel != null && jobCardOrderModel?.phone != null) {
                        try {
                            val phoneIntent = Intent(Intent.ACTION_DIAL)
                            phoneIntent.data = Uri.parse("tel:" + jobCardOrderModel?.phone)
                            startActivity(phoneIntent)
                        } catch (e: Exception) {
                            CommonUtils.showToast(activity, getString(R.string.dialer_error))
                        }
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.phone_number_not_found)
                        )
                    }
                }
            }
            // Only the job card model is consulted. For a bike order jobCardOrderModel stays null,
            // so this always shows the "not found" toast, although the setup code hides this row
            // for bike orders anyway.
            R.id.tvCallGarageBSF -> {
                if (jobCardOrderModel != null && jobCardOrderModel?.garage != null && jobCardOrderModel?.garage?.garageContact != null) {
                    try {
                        val phoneIntent = Intent(Intent.ACTION_DIAL)
                        phoneIntent.data =
                            Uri.parse("tel:" + jobCardOrderModel?.garage?.garageContact)
                        startActivity(phoneIntent)
                    } catch (e: Exception) {
                        CommonUtils.showToast(activity, getString(R.string.dialer_error))
                    }
                } else {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.phone_number_not_found)
                    )
                }
            }
            // Download types: 1 job card, 2 estimate, 3 bill, 4 surveyor estimate, 5 surveyor bill
            R.id.tvDownloadJobCardBSF -> {
                // A missing model or order id is sent as "0", so the event is still posted even
                // without a real order.
                EventBus.getDefault().post(
                    DownloadEvent(
                        1,
                        jobCardOrderModel?.orderId ?: "0"
                    )
                )
                // The sheet closes after a job card download is requested. The two surveyor
                // downloads below do not dismiss it, so the sheet stays open after them.
                this.dismiss()
            }
            R.id.tvDownloadSurveyorEstimateBSF -> {
                EventBus.getDefault().post(
                    DownloadEvent(
                        4,
                        jobCardOrderModel?.orderId ?: "0"
                    )
                )
            }
            R.id.tvDownloadSurveyorBillBSF -> {
                EventBus.getDefault().post(
                    DownloadEvent(
                        5,
                        jobCardOrderModel?.orderId ?: "0"
                    )
                )
            }
            // Posts type 2 with the job card order id. This row is hidden for bike orders and for
            // garage orders whose GST status is present but not "1".
            R.id.tvDownloadEstimateBSF -> {
                EventBus.getDefault().post(
                    DownloadEvent(
                        2,
                        jobCardOrderModel?.orderId ?: "0"
                    )
                )
                this.dismiss()
            }
            R.id.tvDownloadBillBSF -> {
                // Type 3 is the only download shared by both order kinds, so the id is read from
                // whichever model the flag selected. For example, a bike order with orderId "57"
                // posts DownloadEvent(3, "57"), and either kind falls back to "0" when its model
                // or id is missing.
                EventBus.getDefault().post(
                    DownloadEvent(
                        3,
                        if (isBikeOrder) bikeOrder?.orderId ?: "0" else jobCardOrderModel?.orderId
                            ?: "0"
                    )
                )
                this.dismiss()
            }
        }
    }
}
