/*
 * Shows and edits one estimate line (a SelectedServiceModel) in a bottom sheet. onActivityCreated
 * loads the model and flags from saved state or arguments, fills the fields, and decides which
 * controls are visible or locked. In editable mode, text watchers and the tax chips in onClick
 * feed price, quantity, discount and percent into calculateNewViewPopupTotal, which writes the
 * taxable and total labels. Saving reads those labels back, splits the tax into IGST or CGST/SGST,
 * and posts an OrderEstimateEvent with the edited model and its position before dismissing.
 * Removing a part either clears it locally or asks SparesViewModel to delete it, and setObserver
 * finishes that path when the result arrives.
 */
package cyvirel.garage.fragments.views.order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.android.material.checkbox.MaterialCheckBox
import cyvirel.garage.R
import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.eventmodels.OrderEstimateEvent
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.setSafeOnClickListener
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DecimalFormat

/**
 * Bottom sheet that is also its own click listener; onClick tells the tax chips, save button, part
 * number and remove icon apart by view id.
 */
class OrderEstimateDetailFragment : BaseBottomSheetFragment(), View.OnClickListener {
    /**
     * Index of the line in the caller's list, sent back with the saved model; it stays -1 until
     * read from saved state or arguments.
     */
    private var positionPassed: Int = -1
    /**
     * The line being edited. If it is null after restore, the sheet shows an error toast and pops
     * the back stack instead of filling the fields.
     */
    private var cyviRelOrder: SelectedServiceModel? = null
    /**
     * A non-zero value makes the sheet read-only. The save button dismisses without posting only
     * when this is exactly 1 or the service is subscribed.
     */
    private var isViewOnly: Int = 0
    /**
     * A value of 1 hides the surveyor and owner controls, even for order type 103.
     */
    private var isBill = 0
    /**
     * Passed on unchanged to the spares search when the part number is tapped.
     */
    private var selectedFilter = SpareFilterModel()
    private var orderId: String = ""
    private var carId: String = ""
    /**
     * Type 103 turns on the surveyor and owner acceptance controls and writes their values into
     * the saved model.
     */
    private var orderType: Int = -1
    /**
     * When true, the checkbox, part number and remove icon are disabled at the end of setup, after
     * both the read-only and editable wiring.
     */
    private var isSpareOrderFrozen = false
    /**
     * Shown in work_done. Only the value "replaced", in any letter case, keeps the spare-part
     * controls visible.
     */
    private var workDoneName: String? = null
    /**
     * The value "0" hides the taxBrackets group and the taxable row. Both restore paths also fall
     * back to "0" when the key is missing.
     */
    private var garageGstStatus: String = ""
    /**
     * Surveyor decision code taken from the spinner text: Rejected 0, Accepted 1, OnHold 2. It
     * stays -1 until one of those items is selected.
     */
    private var surveyorStatus: Int = -1
    /**
     * Owner decision code, using the same mapping as surveyorStatus. A surveyor rejection presets
     * it to 1 until the owner spinner changes it. It is written to the model only for order type
     * 103.
     */
    private var ownerStatus: Int = -1

    override fun fragmentLayout(): Int = R.layout.frgment_new_estimate_detail

    /**
     * Saves the model and flags under the same keys that onActivityCreated reads back, so a
     * recreated sheet resumes the same line. surveyorStatus, ownerStatus and percent are not
     * saved; percent is recomputed from the model during setup.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("gomec_estimate_model", cyviRelOrder)
        outState.putString("work_done", workDoneName)
        outState.putString("garage_gst_status", garageGstStatus)
        outState.putString("order_id", orderId)
        outState.putString("car_id", carId)
        outState.putInt("position", positionPassed)
        outState.putInt("order_type", orderType)
        outState.putParcelable("selected_filter", selectedFilter)
        outState.putInt("INSURANCE_VIEW_ONLY", isViewOnly)
        outState.putInt("is_bill", isBill)
        outState.putBoolean("is_frozen", isSpareOrderFrozen)
        super.onSaveInstanceState(outState)
    }

    /**
     * Koin-provided view model. Only its deletePart call and its delete-status stream are used
     * here.
     */
    private val sparesViewModel by viewModel<SparesViewModel>()

    /**
     * Handles the outcome of deletePart, which is started from the remove icon in onClick.
     * Success, and a failure with error code 204, both unlink the part from cyviRelOrder and
     * re-enable the checkbox and part number so another part can be picked. Any other failure
     * shows its error message and leaves the part as it was.
     */
    private fun setObserver() {
        sparesViewModel.getDeletePartStatus().observe(this, EventObserver {
            // Pairs with showLoader in the remove branch of onClick, so the loader is cleared on
            // every outcome.
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // Resets every part field and sets isOrderFromCyviRel to true, so the line
                    // stays marked for ordering from CyviRel but has no part yet.
                    cyviRelOrder?.apply {
                        sparePartNumber = ""
                        sparePartName = ""
                        skuId = ""
                        isStockOne = false
                        skuUuid = ""
                        skuBrand = ""
                        isOrderFromCyviRel = true
                        gmWdPk = ""
                    }
                    requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled =
                        true
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text = ""
                }
                is ResultState.Failure -> {
                    // Error code 204 gets the same handling as success: the part is treated as
                    // gone and the same local reset runs.
                    if (it.errorCode == 204) {
                        cyviRelOrder?.apply {
                            sparePartNumber = ""
                            sparePartName = ""
                            skuId = ""
                            isStockOne = false
                            skuUuid = ""
                            skuBrand = ""
                            isOrderFromCyviRel = true
                            gmWdPk = ""
                        }
                        requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled =
                            true
                        requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled =
                            true
                        requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text = ""
                    } else
                        CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * Runs all setup in order: input filters, the delete observer, restoring state, tax
     * visibility, spinner listeners, filling from the model, then the read-only or editable
     * wiring. Later steps read fields restored earlier. The spinner listeners are attached before
     * the model's codes select spinner items.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back or an outside tap closes the sheet without posting anything; only the save branch
        // of onClick posts an event.
        isCancelable = true

        // Only quantity and discount get DecimalDigitsInputFilter(5, 2); price and acceptance
        // accept unfiltered text.
        requireView().findViewById<AppCompatEditText>(R.id.quantity).filters = arrayOf(DecimalDigitsInputFilter(5, 2))
        requireView().findViewById<AppCompatEditText>(R.id.discount).filters = arrayOf(DecimalDigitsInputFilter(5, 2))

        // The observer only reads cyviRelOrder when a result arrives, so it can be registered
        // before the model is restored.
        setObserver()

        // Saved state takes priority over arguments. Missing keys fall back to the same defaults
        // the fields start with, except garageGstStatus, which falls back to "0".
        if (savedInstanceState != null) {
            cyviRelOrder = savedInstanceState.getParcelable("gomec_estimate_model")
            garageGstStatus = savedInstanceState.getString("garage_gst_status", "0")
            // workDoneName is restored only here. On first open it is derived from the model
            // inside the run block below.
            workDoneName = savedInstanceState.getString("work_done", "")
            orderId = savedInstanceState.getString("order_id", "")
            carId = savedInstanceState.getString("car_id", "")
            positionPassed = savedInstanceState.getInt("position", -1)
            orderType = savedInstanceState.getInt("order_type", -1)
            isViewOnly = savedInstanceState.getInt("INSURANCE_VIEW_ONLY", 0)
            isBill = savedInstanceState.getInt("is_bill", 0)
            // Uses a blank filter model when the parcel is missing.
            selectedFilter = savedInstanceState.getParcelable("selected_filter") ?: SpareFilterModel()
            isSpareOrderFrozen = savedInstanceState.getBoolean("is_frozen", false)
        } else if (arguments != null) {
            cyviRelOrder = arguments?.getParcelable("gomec_estimate_model")
            garageGstStatus = arguments?.getString("garage_gst_status", "0") ?: "0"
            orderId = arguments?.getString("order_id", "") ?: ""
            carId = arguments?.getString("car_id", "") ?: ""
            positionPassed = arguments?.getInt("position", -1) ?: -1
            orderType = arguments?.getInt("order_type", -1) ?: -1
            isViewOnly = arguments?.getInt("INSURANCE_VIEW_ONLY", 0) ?: 0
            isBill = arguments?.getInt("is_bill", 0) ?: 0
            selectedFilter = arguments?.getParcelable("selected_filter") ?: SpareFilterModel()
            isSpareOrderFrozen = arguments?.getBoolean("is_frozen", false) ?: false
        } else {
            // Execution carries on after dismiss(). With cyviRelOrder still null, the run block
            // below shows the error toast and pops the back stack.
            dismiss()
        }

        // A GST status of "0" hides the taxBrackets group and the taxable row; any other value,
        // including an empty one, shows them.
        if (garageGstStatus == "0") {
            requireView().findViewById<Group>(R.id.taxBrackets).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.taxableGroup).visibility = View.GONE

        } else {
            requireView().findViewById<Group>(R.id.taxBrackets).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.taxableGroup).visibility = View.VISIBLE
        }

        // Maps the surveyor spinner's selected item text to status codes and decides whether the
        // owner's spinner is needed.
        requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                // Matching ignores case. Rejected shows the owner controls and presets ownerStatus
                // to 1 until the owner spinner picks something.
                if (requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).getSelectedItem().toString().equals("Rejected", true)) {
                    surveyorStatus = 0
                    ownerStatus = 1
                    requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.VISIBLE
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).getSelectedItem().toString().equals("Accepted", true)) {
                    surveyorStatus = 1
                    ownerStatus = 0
                    requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                    requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).getSelectedItem().toString().equals("OnHold", true)) {
                    surveyorStatus = 2
                    ownerStatus = 0
                    requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                    requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                } else {
                    // Any other item leaves both codes unchanged and hides the owner controls.
                    requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                    requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }
        }
        // Owner mapping: Rejected 0, Accepted 1, OnHold 2. Any other item leaves ownerStatus as it
        // was.
        requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                if (requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).getSelectedItem().toString().equals("Rejected", true)) {
                    ownerStatus = 0
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).getSelectedItem().toString().equals("Accepted", true)) {
                    ownerStatus = 1
                } else if (requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).getSelectedItem().toString().equals("OnHold", true)) {
                    ownerStatus = 2
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Fills the sheet from the model. The lambda ends with an if that has no else, so it
        // yields Unit. The ?: run fallback below therefore fires only when cyviRelOrder is null.
        cyviRelOrder?.run {
            requireView().findViewById<AppCompatTextView>(R.id.name).text = serviceName
            // A null price or quantity leaves the field empty.
            requireView().findViewById<AppCompatEditText>(R.id.price)?.setText(price?.toDouble()?.toString().orEmpty())
            requireView().findViewById<AppCompatEditText>(R.id.quantity)?.setText(quantity?.toDouble()?.toString().orEmpty())
            // Sets the fragment's workDoneName, keeping an existing non-empty name and otherwise
            // falling back to workDoneDetail's name or an empty string.
            this@OrderEstimateDetailFragment.workDoneName = if (workDoneName.isNullOrEmpty())
                workDoneDetail?.name ?: ""
            else workDoneName
            requireView().findViewById<AppCompatEditText>(R.id.hsn).setText(hsnCode ?: "")
            // Tax percent used by the chips and by every calculation. IGST lines take igstRate
            // directly; other lines double cgstRate, so cgstRate "9" gives 18.0. A null rate gives
            // 0.0.
            percent = if (isIgst.orEmpty() == "1")
                igstRate?.toDouble() ?: 0.0
            else cgstRate?.toDouble()?.times(2.0)
                ?: 0.0

            // This listener is attached before isChecked is set on the next step, so a model with
            // isOrderFromCyviRel true also shows the part number.
            requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked)
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).visibility = View.VISIBLE
                else
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).visibility = View.GONE
            }

            requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isChecked = isOrderFromCyviRel == true

            requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text = sparePartNumber ?: ""

            // A line with a skuUuid already has a linked part, so the checkbox, part number and
            // remove icon are locked.
            if ((skuUuid ?: "").isNotEmpty()) {
                requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled = false
                requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).isEnabled = false
            }

            // A line with an SKU but no part number shows the part name in the part-number field
            // instead.
            if (!skuId.isNullOrEmpty() && sparePartNumber.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text = sparePartName ?: ""
            }

            // Highlights the chip that matches percent. 0, 5, 12 and 18 have their own chips; any
            // other value, 28 included, highlights the 28 chip. The other chips keep their layout
            // styling.
            when (percent) {
                0.0 -> {
                    activity?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                        requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                }
                5.0 -> {
                    activity?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                        requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                }
                12.0 -> {
                    activity?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                        requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                }
                18.0 -> {
                    activity?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                        requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                }
                else -> {
                    activity?.let {
                        requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                        requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    }
                }
            }

            // The part controls are hidden unless the work done is "replaced", ignoring case. A
            // null name counts as empty and hides them.
            requireView().findViewById<AppCompatTextView>(R.id.work_done).text = this@OrderEstimateDetailFragment.workDoneName
            if (!(this@OrderEstimateDetailFragment.workDoneName ?: "").equals("replaced", true)) {
                requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).visibility = View.GONE
            }

            // The stored discount covers the whole quantity; the field shows it per unit.
            val discountValue = (discount ?: "0.0").toDouble() / (quantity
                ?: "1.0").toDouble()
            // For example, a stored discount of "40.0" with quantity "2.0" shows 20.0; saving
            // multiplies it back by the quantity.
            requireView().findViewById<AppCompatEditText>(R.id.discount).setText(discountValue.toString())

            // Order type 103 shows the surveyor and owner controls and the acceptance percent,
            // which defaults to "0.0" when the model has none.
            if (orderType == 103) {
                requireView().findViewById<AppCompatTextView>(R.id.surveyor_status).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.VISIBLE
                requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).visibility = View.VISIBLE
                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.acceptance).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.acceptance).setText(surveyorAcceptancePct ?: "0.0")
                // Turns the stored codes into spinner positions: "1" to 1, "0" to 2, "2" to 3, and
                // the owner code the same way. The listeners attached above then read the selected
                // item text to set surveyorStatus and ownerStatus. Any other code leaves the
                // spinners untouched.
                when (surveyorAccepted) {

                    "0" -> {
                        // A surveyor rejection keeps the owner controls visible so the owner's
                        // stored decision is shown.
                        requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).setSelection(2)

                        when (ownerAccepted) {

                            "0" -> {
                                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).setSelection(2)
                            }
                            "1" -> {
                                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).setSelection(1)
                            }
                            "2" -> {
                                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).setSelection(3)
                            }
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.VISIBLE
                    }
                    "1" -> {
                        requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).setSelection(1)
                        requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                        requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                    }
                    "2" -> {
                        requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).setSelection(3)
                        requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                        requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                    }
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.surveyor_status).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).visibility = View.GONE
                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                requireView().findViewById<AppCompatEditText>(R.id.acceptance).visibility = View.GONE
            }
            // Bills hide every acceptance control, overriding the order-type branch above.
            if (isBill == 1) {
                requireView().findViewById<AppCompatTextView>(R.id.surveyor_status).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.owner_status).visibility = View.GONE
                requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).visibility = View.GONE
                requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).visibility = View.GONE
                requireView().findViewById<AppCompatEditText>(R.id.acceptance).visibility = View.GONE
            }
        } ?: run {
            // With no model, shows a generic error and pops the activity's back stack instead of
            // rendering an empty sheet.
            CommonUtils.showToast(
                activity, getString(R.string.sorry_error_occurred), true
            )
            activity?.supportFragmentManager?.popBackStack()
        }

        // Read-only mode applies to a subscribed service or any non-zero isViewOnly. No watchers
        // or chip listeners are attached, so the figures stay as stored and nothing recalculates.
        if (cyviRelOrder?.subscribedService.orEmpty() == "1" || isViewOnly != 0) {

            requireView().findViewById<AppCompatEditText>(R.id.price)?.isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.discount).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.quantity).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.hsn).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.taxable).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.total).isEnabled = false

            requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).isEnabled = false

            requireView().findViewById<AppCompatSpinner>(R.id.owner_spinner).isEnabled = false
            requireView().findViewById<AppCompatSpinner>(R.id.surveyor_spinner).isEnabled = false
            requireView().findViewById<AppCompatEditText>(R.id.acceptance).isEnabled = false

            // Shows the stored taxable and total amounts instead of calculating them; null values
            // show "0.0".
            requireView().findViewById<AppCompatTextView>(R.id.taxable).text = cyviRelOrder?.taxableAmount ?: "0.0"
            requireView().findViewById<AppCompatTextView>(R.id.total).text = cyviRelOrder?.total ?: "0.0"

            // Relabels the discount field and replaces the value set earlier with the subscription
            // discount per unit; for example, "30" over quantity "3" shows 10.0.
            requireView().findViewById<AppCompatTextView>(R.id.tvDiscountEDF).text = getString(R.string.subscription_discount)
            val discountValue = (cyviRelOrder?.subscriptionDiscount
                ?: "0.0").toDouble() / (cyviRelOrder?.quantity
                ?: "1.0").toDouble()
            requireView().findViewById<AppCompatEditText>(R.id.discount).setText(discountValue.toString())

            // The message row appears only for a non-empty message; otherwise it keeps its layout
            // visibility.
            cyviRelOrder?.subscriptionMessage?.let {
                if (it.isNotEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.subscriptionMessage).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.subscriptionMessage).text = it
                }
            }
        } else {
            // Editable mode: every change to price, discount or quantity recalculates taxable and
            // total.
            requireView().findViewById<AppCompatEditText>(R.id.price)?.let {
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        calculateNewViewPopupTotal()
                    }
                })
            }

            requireView().findViewById<AppCompatEditText>(R.id.discount)?.let {
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        calculateNewViewPopupTotal()
                    }
                })
            }

            requireView().findViewById<AppCompatEditText>(R.id.quantity)?.let {
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // An emptied quantity skips recalculation, so the labels keep their last
                        // figures until a digit is typed. Price and discount recalculate even when
                        // emptied and count as 0.
                        if (requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().isNotEmpty())
                            calculateNewViewPopupTotal()
                    }
                })
            }
            // Fills taxable and total once from the loaded values, before any edit.
            calculateNewViewPopupTotal()
            // The tax chips are clickable only in editable mode; in read-only mode they only show
            // the highlight set above.
            requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setOnClickListener(this)
            requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setOnClickListener(this)

            // The part number and remove icon use setSafeOnClickListener but end in the same
            // onClick branches as the other views.
            requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).setSafeOnClickListener { view ->
                onClick(view)
            }
            requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).setSafeOnClickListener { view ->
                onClick(view)
            }
        }
        // Runs after both branches, so a frozen spare order locks the part controls even in
        // editable mode.
        if (isSpareOrderFrozen) {
            requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).isEnabled = false
        }
        // Save is wired in every mode; onClick decides whether it posts or only dismisses.
        requireView().findViewById<AppCompatTextView>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * Builds the edited line for the spares search without validation, applying the form values to
     * cyviRelOrder?.copy(). It returns null when there is no model. Its only caller is the
     * part-number branch of onClick. Unlike the save branch, it neither checks the discount
     * against the price nor sets the sku price, cost, type, tax and HSN fields explicitly.
     */
    private fun getUpdatedDataModel(): SelectedServiceModel? {
        // Empty fields default to price 0, quantity 1 and discount 0.
        val priceValue = requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString()
            .let { return@let it.trim().ifEmpty { "0" } }
        val quantityValue = requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString()
            .let { return@let it.trim().ifEmpty { "1" } }
        val discountValue = requireView().findViewById<AppCompatEditText>(R.id.discount)?.text.toString()
            .let { return@let it.trim().ifEmpty { "0" } }

        // A leading dot gets a zero in front before parsing, so ".5" becomes "0.5".
        val priceValueToUse = if (priceValue.startsWith(".")) "0$priceValue" else priceValue
        val quantityValueToUse = if (quantityValue.startsWith(".")) "0$quantityValue" else quantityValue
        val discountValueToUse = if (discountValue.startsWith(".")) "0$discountValue" else discountValue

        val priceValueToCal = priceValueToUse.toDouble()
        val quantityValueToCal = quantityValueToUse.toDouble()
        val discountValueToCal = discountValueToUse.toDouble()

        var igstSelected = cyviRelOrder?.isIgst.orEmpty()
        return cyviRelOrder?.copy()?.apply {
            hsnCode = requireView().findViewById<AppCompatEditText>(R.id.hsn).text.toString()
            this.price = priceValueToCal.toString()
            // Quantity 0 is stored as "1.0" and the discount is multiplied by 1. The on-screen
            // calculation also treats 0 as 1.
            this.quantity = if (quantityValueToCal == 0.0) "1.0" else quantityValueToCal.toString()
            // The discount is stored for the whole quantity: a per-unit discount of 20 with
            // quantity 2 is stored as "40.0".
            this.discount = (discountValueToCal * (if (quantityValueToCal == 0.0) 1.0 else quantityValueToCal)).toString()
            // Taxable and total come from the labels written by calculateNewViewPopupTotal, so
            // they carry its two-decimal rounding.
            taxableAmount = requireView().findViewById<AppCompatTextView>(R.id.taxable)?.text.toString()
                .let { return@let if (it.trim().isEmpty()) "0" else it }
            taxRate = percent.toString()
            isOrderFromCyviRel = requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isChecked
            sparePartNumber = requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text.toString()
            skuId = cyviRelOrder?.skuId.orEmpty()
            // A null stock flag becomes true here, whereas the part-reset paths set it to false.
            isStockOne = cyviRelOrder?.isStockOne ?: true
            sparePartName = cyviRelOrder?.sparePartName.orEmpty()
            skuBrand = cyviRelOrder?.skuBrand.orEmpty()
            gmWdPk = cyviRelOrder?.gmWdPk.orEmpty()
            mrp = cyviRelOrder?.mrp ?: "0.0"

            // Tax is the displayed taxable amount times percent/100; for example, "200" at 18
            // gives 36.0.
            val tax = requireView().findViewById<AppCompatTextView>(R.id.taxable).text.toString()
                .toFloat() * (percent / 100)
            // IGST lines put the whole rate and amount on IGST. Other lines split both equally
            // into CGST and SGST, so 18 becomes 9 and 9, with amounts of 18.0 each.
            if (igstSelected == "1") {
                cgstRate = "0"
                sgstRate = "0"
                igstRate = percent.toString()
                cgstAmount = "0.0"
                sgstAmount = "0"
                igstAmount = tax.toString()
            } else {
                cgstRate = (percent / 2).toString()
                sgstRate = (percent / 2).toString()
                igstRate = "0"
                cgstAmount = (tax / 2).toString()
                sgstAmount = (tax / 2).toString()
                igstAmount = "0"
            }
            total = requireView().findViewById<AppCompatTextView>(R.id.total)?.text.toString()
                .let { return@let if (it.trim().isEmpty()) "0" else it }
            // Marks the price as tax-inclusive, which matches how the calculation takes the tax
            // out of the price.
            inclusiveOfTax = "1"
            val surveyorAcceptPercent = requireView().findViewById<AppCompatEditText>(R.id.acceptance)?.text.toString()
            // A leading dot in the acceptance field is corrected in the field itself before it is
            // read, so the user sees "0.5" as well.
            if (surveyorAcceptPercent.trim().startsWith("."))
                requireView().findViewById<AppCompatEditText>(R.id.acceptance).setText("0".plus(requireView().findViewById<AppCompatEditText>(R.id.acceptance).text.toString().trim()))
            val surveyorAcceptPercentToUse = requireView().findViewById<AppCompatEditText>(R.id.acceptance)?.text.toString()
                .let { return@let it.trim().ifEmpty { "0" } }

            // Acceptance values are written only for order type 103; other types keep the model's
            // own values.
            if (orderType == 103) {
                this.surveyorAcceptancePct = surveyorAcceptPercentToUse
                this.surveyorAccepted = surveyorStatus.toString()
                this.ownerAccepted = ownerStatus.toString()
            }
        }
    }

    /**
     * Current tax percent. It is set from the model during setup and by the chips, and read by
     * calculateNewViewPopupTotal and by both model builders.
     */
    private var percent = 0.0
    /**
     * Dispatches on view id by comparing against ids looked up from the root view. Tax chips set
     * percent, restyle and recalculate. The part number opens the search. Save validates and
     * posts. Remove unlinks the part.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Each chip branch gives the tapped chip the gradient background with white text and
            // resets the other four to light gray with gunmetal text. It then recalculates with
            // the new percent.
            requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).id -> {
                percent = 0.0
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).id -> {
                percent = 5.0
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).id -> {
                percent = 12.0
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).id -> {
                percent = 18.0
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).id -> {
                percent = 28.0
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_gradient)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).background = ContextCompat.getDrawable(it, R.drawable.rounded_corners_light_gray)
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setTextColor(ContextCompat.getColor(it, R.color.gunmetal))
                }
                calculateNewViewPopupTotal()
            }
            // Opens the spares search with the current edits, the order and car ids and the
            // filter, then dismisses. The edited line is not posted back here.
            requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).id -> {
                val bundle = Bundle()
                bundle.putString("order_id", orderId)
                bundle.putString("car_id", carId)
                bundle.putParcelable("order_model", getUpdatedDataModel())
                bundle.putParcelable("selected_filter", selectedFilter)
                CommonUtils.addFragmentUtil(activity, (FragmentFactory.fragment("SEARCH_SPARES_FRAGMENT", bundle)), true)
                dismiss()
            }
            requireView().findViewById<AppCompatTextView>(R.id.btn_save).id -> {
                // Subscribed services and view-only sheets (exactly 1) close without posting. An
                // empty subscribed flag counts as "0".
                if (cyviRelOrder?.subscribedService.orEmpty()
                        .ifEmpty { "0" } == "1" || isViewOnly == 1
                ) {
                    dismiss()
                    return
                }

                // Ordering from CyviRel needs a part number to be chosen first.
                if (requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isChecked
                    && requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text.toString().isEmpty()
                ) {
                    CommonUtils.showToast(activity, getString(R.string.please_select_part_number))
                    return
                }
                // Parses the fields the same way as getUpdatedDataModel: empty fields default to
                // price 0, quantity 1 and discount 0, and a leading dot gets a zero.
                val priceValue = requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString()
                    .let { return@let it.trim().ifEmpty { "0" } }
                val quantityValue = requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString()
                    .let { return@let it.trim().ifEmpty { "1" } }
                val discountValue = requireView().findViewById<AppCompatEditText>(R.id.discount)?.text.toString()
                    .let { return@let it.trim().ifEmpty { "0" } }

                val priceValueToUse = if (priceValue.startsWith(".")) "0$priceValue" else priceValue
                val quantityValueToUse = if (quantityValue.startsWith(".")) "0$quantityValue" else quantityValue
                val discountValueToUse = if (discountValue.startsWith(".")) "0$discountValue" else discountValue

                val priceValueToCal = priceValueToUse.toDouble()
                val quantityValueToCal = quantityValueToUse.toDouble()
                val discountValueToCal = discountValueToUse.toDouble()

                // Both values are per unit. Price 100 with discount 120 is rejected with a toast
                // and the sheet stays open. Equal values pass and give a total of zero.
                if (discountValueToCal > priceValueToCal) {
                    CommonUtils.showToast(activity, getString(R.string.discount_validation))
                    return
                }
                var igstSelected = cyviRelOrder?.isIgst.orEmpty()
                // Built the same way as getUpdatedDataModel, plus the sku price, cost, product
                // type, tax and HSN fields, which fall back to "0.0" or empty when null.
                val model = cyviRelOrder?.copy()?.apply {
                    hsnCode = requireView().findViewById<AppCompatEditText>(R.id.hsn).text.toString()
                    this.price = priceValueToCal.toString()
                    this.quantity = if (quantityValueToCal == 0.0) "1.0" else quantityValueToCal.toString()
                    this.discount = (discountValueToCal * (if (quantityValueToCal == 0.0) 1.0 else quantityValueToCal)).toString()
                    taxableAmount = requireView().findViewById<AppCompatTextView>(R.id.taxable)?.text.toString()
                        .let { return@let if (it.trim().isEmpty()) "0" else it }
                    taxRate = percent.toString()
                    isOrderFromCyviRel = requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isChecked
                    sparePartNumber = requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text.toString()
                    skuId = cyviRelOrder?.skuId.orEmpty()
                    isStockOne = cyviRelOrder?.isStockOne ?: true
                    sparePartName = cyviRelOrder?.sparePartName.orEmpty()
                    skuBrand = cyviRelOrder?.skuBrand.orEmpty()
                    gmWdPk = cyviRelOrder?.gmWdPk.orEmpty()
                    mrp = cyviRelOrder?.mrp ?: "0.0"
                    skuPrice = cyviRelOrder?.skuPrice ?: "0.0"
                    skuCostPrice = cyviRelOrder?.skuCostPrice ?: "0.0"
                    skuProductType = cyviRelOrder?.skuProductType.orEmpty()
                    skuCgst = cyviRelOrder?.skuCgst ?: "0.0"
                    skuSgst = cyviRelOrder?.skuSgst ?: "0.0"
                    skuIgst = cyviRelOrder?.skuIgst ?: "0.0"
                    skuCess = cyviRelOrder?.skuCess ?: "0.0"
                    skuHsnCode = cyviRelOrder?.skuHsnCode ?: "0.0"

                    // Uses the rounded taxable label: "84.75" at 18 gives about 15.255, split into
                    // about 7.63 each for CGST and SGST.
                    val tax = requireView().findViewById<AppCompatTextView>(R.id.taxable).text.toString()
                        .toFloat() * (percent / 100)
                    if (igstSelected == "1") {
                        cgstRate = "0"
                        sgstRate = "0"
                        igstRate = percent.toString()
                        cgstAmount = "0.0"
                        sgstAmount = "0"
                        igstAmount = tax.toString()
                    } else {
                        cgstRate = (percent / 2).toString()
                        sgstRate = (percent / 2).toString()
                        igstRate = "0"
                        cgstAmount = (tax / 2).toString()
                        sgstAmount = (tax / 2).toString()
                        igstAmount = "0"
                    }
                    total = requireView().findViewById<AppCompatTextView>(R.id.total)?.text.toString()
                        .let { return@let if (it.trim().isEmpty()) "0" else it }
                    inclusiveOfTax = "1"


                    val surveyorAcceptPercent = requireView().findViewById<AppCompatEditText>(R.id.acceptance)?.text.toString()
                    if (surveyorAcceptPercent.trim().startsWith("."))
                        requireView().findViewById<AppCompatEditText>(R.id.acceptance).setText("0".plus(requireView().findViewById<AppCompatEditText>(R.id.acceptance).text.toString().trim()))
                    val surveyorAcceptPercentToUse = requireView().findViewById<AppCompatEditText>(R.id.acceptance)?.text.toString()
                        .let { return@let it.trim().ifEmpty { "0" } }

                    if (orderType == 103) {
                        this.surveyorAcceptancePct = surveyorAcceptPercentToUse
                        this.surveyorAccepted = surveyorStatus.toString()
                        this.ownerAccepted = ownerStatus.toString()
                    }
                }
                // Posts the edited line and positionPassed on the default EventBus, then closes.
                // This is the only place the sheet hands an edit back.
                EventBus.getDefault().post(OrderEstimateEvent(model!!, positionPassed))
                dismiss()
            }
            // A part with a skuUuid is deleted through SparesViewModel and reset in setObserver
            // once the result arrives. A part without one is unlinked at once, using the same
            // field reset.
            requireView().findViewById<AppCompatImageView>(R.id.removeSpareItem).id -> {
                if (cyviRelOrder?.skuUuid.orEmpty().isNotEmpty()) {
                    showLoader()
                    sparesViewModel.deletePart(cyviRelOrder?.skuUuid.orEmpty())
                } else {
                    cyviRelOrder?.apply {
                        sparePartNumber = ""
                        sparePartName = ""
                        skuId = ""
                        isStockOne = false
                        skuUuid = ""
                        skuBrand = ""
                        isOrderFromCyviRel = true
                        gmWdPk = ""
                    }
                    requireView().findViewById<MaterialCheckBox>(R.id.cbOrderFromCyviRel).isEnabled = true
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).isEnabled = true
                    requireView().findViewById<AppCompatTextView>(R.id.tvPartNumberEDF).text = ""
                }
            }
        }
    }

    /**
     * Recomputes taxable and total from the three fields and percent, treating the price as
     * tax-inclusive. For example, price 118, discount 0, quantity 2 and percent 18 give total (118
     * - 0) * 2 = 236 and taxable 118 * 100 / 118 * 2 = 200, shown as "236" and "200".
     */
    private fun calculateNewViewPopupTotal() {

        val priceValue = requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString()
            .let { return@let it.trim().ifEmpty { "0" } }
        // Unlike the save paths, an empty quantity reads as 0 here and becomes 1.0 below, so both
        // paths end up at 1.
        val quantityValue = requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString()
            .let { return@let it.trim().ifEmpty { "0" } }
        val discountValue = requireView().findViewById<AppCompatEditText>(R.id.discount)?.text.toString()
            .let { return@let it.trim().ifEmpty { "0" } }

        val priceValueToUse = if (priceValue.startsWith(".")) "0$priceValue" else priceValue
        val quantityValueToUse = if (quantityValue.startsWith(".")) "0$quantityValue" else quantityValue
        val discountValueToUse = if (discountValue.startsWith(".")) "0$discountValue" else discountValue

        val price = priceValueToUse.toDouble()
        val quantity = quantityValueToUse.toDouble().let {
            return@let if (it == 0.0) 1.0 else it
        }
        val discount = discountValueToUse.toDouble()

        // The discount is per unit, so it comes off before multiplying by quantity. A discount
        // above the price gives negative figures here, which save then refuses.
        val total = (price - discount) * quantity
        // Takes the tax share out of the inclusive unit price: price 100 at 18 gives 84.7457...,
        // shown as 84.75.
        val taxable = ((price - discount) * 100 / (100 + percent)) * quantity

        requireView().findViewById<AppCompatTextView>(R.id.taxable)?.let {
            // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 200.0
            // shows as "200"; save later reads these strings back.
            val taxFormatter = DecimalFormat("#.##").format(taxable)
            it.text = taxFormatter
        }
        requireView().findViewById<AppCompatTextView>(R.id.total)?.let {
            val totalFormatter = DecimalFormat("#.##").format(total)
            it.text = totalFormatter
        }

    }
}
