/*
 * Shows a bottom sheet for editing one estimate line: price, quantity and a tax percent picked
 * from five chips. The order and its list position come from the fragment arguments, or from saved
 * state after recreation, and fill the form. Changes to price or quantity, and each chip tap,
 * recompute the taxable amount and the total through calculateNewViewPopupTotal. Save copies the
 * order with the edited values and posts it on EventBus with the same position, then dismisses.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cyvirel.garage.R
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.eventbus.BikeOrderEstimateEvent
import cyvirel.garage.utils.CommonUtils
import java.text.DecimalFormat
import org.greenrobot.eventbus.EventBus

class BikeOrderEstimateDetailFragment : BaseBottomSheetFragment() {


    /**
     * Order being edited, read under the same key from saved state or arguments; its fields seed
     * the form, and on save a copy of it carries the edits.
     */
    private var cyviRelOrder: PackageResponseModel? = null
    /**
     * List index sent back unchanged in the posted event; stays -1 when neither source provides
     * one.
     */
    private var positionPassed: Int = -1
    /**
     * Tax percent used to split the tax out of the price and written to totalTax on save. Each
     * chip tap sets it to that chip's value. It is not put in the saved state; on recreation it is
     * read again from the order's totalTax.
     */
    private var percent = 0.0


    override fun fragmentLayout() = R.layout.fragment_bike_estimate_detail

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys as the arguments, so onActivityCreated reads either source the same
        // way.
        outState.putParcelable("gomec_estimate_model", cyviRelOrder)
        outState.putInt("position", positionPassed) //pos
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Lets the user close the sheet with back or an outside tap, and no event is posted then.
        isCancelable = true
        // Saved state wins over arguments, so edits already saved to the model survive a
        // configuration change.
        if (savedInstanceState != null) {
            cyviRelOrder = savedInstanceState.getParcelable("gomec_estimate_model")
            positionPassed = savedInstanceState.getInt("position", -1)
        } else {
            arguments?.let {
                cyviRelOrder = it.getParcelable("gomec_estimate_model")
                positionPassed = it.getInt("position", -1)

            } ?: run {
                dismiss()
            }
        }
        // Only with a loaded order are the fields filled and a chip highlighted; otherwise the
        // block after ?: shows an error toast and pops the back stack.
        cyviRelOrder?.let { newOrder ->

            requireView().findViewById<AppCompatTextView>(R.id.name).text = newOrder.name ?: ""
            requireView().findViewById<AppCompatEditText>(R.id.price)?.setText((newOrder.price ?: "0.0").toDouble().toString())
            requireView().findViewById<AppCompatEditText>(R.id.quantity)?.setText(newOrder.quantity ?: "1")
            // Reads the tax from the order again, not from newOrder; both refer to the same object
            // inside this let.
            percent = (cyviRelOrder?.totalTax ?: "0.0").toDouble()
            // a null result (no activity) falls through to the error branch below
            (when (percent) {
                // Matches exact double values. Only the matching chip gets the highlight; the
                // others keep their layout look. Any other tax, for example 7.5, highlights the 28
                // chip while percent stays 7.5 until a chip is tapped.
                0.0 -> activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))
                }
                5.0 -> activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))
                }
                12.0 -> activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))
                }
                18.0 -> activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))
                }
                else -> activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))
                }
            });
        } ?: run {
            // Runs when there is no order, and also when the activity is null (see the comment
            // above the when).
            CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred), true)
            activity?.let { fragmentActivity ->
                fragmentActivity.supportFragmentManager.popBackStack()
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.price)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                calculateNewViewPopupTotal()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.quantity)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // An empty quantity field skips the recalculation, so the totals keep their last
                // values while the user clears the field to retype it.
                if (requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().isNotEmpty()) {
                    calculateNewViewPopupTotal()
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // Fills taxable and total for the starting values, because no listener has fired yet.
        calculateNewViewPopupTotal()
        // All six views send taps to onClick below.
        requireView().findViewById<AppCompatTextView>(R.id.btn_save).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).setOnClickListener(this)
    }

    /**
     * Chip branches set percent, show the tapped chip as selected with gradient and white text,
     * reset the other four to light gray with gunmetal text, then recompute. The save branch
     * validates the fields, posts the edited copy and closes.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Each branch compares against the id of the view found in the layout, which is the
            // same as its R.id constant.
            requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).id -> {
                percent = 0.0
                activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))

                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                }
                // Called after percent changes so the taxable figure uses the new rate at once.
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).id -> {
                percent = 5.0
                activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))

                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).id -> {
                percent = 12.0
                activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))

                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).id -> {
                percent = 18.0
                activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))

                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                }
                calculateNewViewPopupTotal()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).id -> {
                percent = 28.0
                activity?.let { activity ->
                    requireView().findViewById<AppCompatTextView>(R.id.tvTwentyEightEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_gradient)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.white))

                    requireView().findViewById<AppCompatTextView>(R.id.tvZeroEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvFiveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvTwelveEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                    requireView().findViewById<AppCompatTextView>(R.id.tvEighteenEDF).apply {
                        background = ContextCompat.getDrawable(activity, R.drawable.rounded_corners_light_gray)
                    }.setTextColor(ContextCompat.getColor(activity, R.color.gunmetal))

                }
                calculateNewViewPopupTotal()
            }
            // Save works on the raw field text, not on the values shown in taxable and total.
            requireView().findViewById<AppCompatTextView>(R.id.btn_save).id -> {
                // An empty price counts as "0". The field is trimmed, and the text is read again
                // only when it is not empty.
                val priceText = requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString().trim().let { it ->
                    if (it.isEmpty()) {
                        "0"
                    } else {
                        requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString().trim()
                    }
                }
                // An empty quantity defaults to "1" here, while the calculation uses "0" and then
                // 1; both lead to a quantity of 1.
                val qua = requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().trim().let { it ->
                    if (it.isEmpty()) {
                        "1"
                    } else {
                        requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().trim()
                    }
                }

                // Adds a leading zero so input like ".5" becomes "0.5" before it is turned into a
                // double.
                val fixPrice = priceText.let { it ->
                    if (it.startsWith(".")) {
                        "0$it"
                    } else {
                        it
                    }
                }
                val fixQua = qua.let { it ->
                    if (it.startsWith(".")) {
                        "0$it"
                    } else {
                        it
                    }
                }

                val priceD = fixPrice.toDouble()
                val quaD = fixQua.toDouble()

                val minPrice = (0.0)

                // Stops on a negative price with a toast, and nothing is posted or dismissed. Zero
                // passes.
                if (minPrice > priceD) {
                    CommonUtils.showToast(activity, getString(R.string.discount_validation))
                    return
                }
                // The edits go onto a copy, not onto cyviRelOrder, so the saved-state model keeps
                // its starting values.
                val newOrdr = cyviRelOrder?.copy()?.apply {
                    price = priceD.toString()
                    // strikethroughPrice gets the same value as price.
                    strikethroughPrice = priceD.toString()
                    // A quantity of zero is stored as "1.0", matching the calculation, which also
                    // treats zero as one. Other values are stored as Double strings, for example
                    // "3" becomes "3.0".
                    quantity = (if (quaD == 0.0) "1.0" else quaD.toString())
                    totalTax = percent.toString()
                }
                // cyviRelOrder must be loaded at this point for the copy to be posted.
                // positionPassed tells the receiver which list item the edit belongs to.
                EventBus.getDefault().post(BikeOrderEstimateEvent(newOrdr
                        ?: throw NullPointerException(), positionPassed))
                dismiss()
            }
        }
    }

    /**
     * Reads both fields again on each call and writes only the taxable and total text views; it
     * changes no field or model. It can run only while the view exists, since requireView is
     * called.
     */
    private fun calculateNewViewPopupTotal() {
        val newText = requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString().trim().let {
            if (it.isEmpty()) {
                "0"
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.price)?.text.toString().trim()
            }
        }
        // An empty quantity becomes "0" here and is then raised to 1 below.
        val quantity = requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().trim().let {
            if (it.isEmpty()) {
                "0"
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.quantity)?.text.toString().trim()
            }
        }
        val newWithLeadingZero = newText.let {
            if (it.startsWith(".")) {
                "0$it"
            } else {
                it
            }
        }
        // Like the price, a leading "." gets a "0" in front, so ".5" becomes 0.5 units.
        val quantityWithLeadingOne = quantity.let {
            if (it.startsWith(".")) {
                "0$it"
            } else {
                it
            }
        }
        val new = newWithLeadingZero.toDouble()
        // Mutable so that the zero case below can replace it.
        var shownQuantity = quantityWithLeadingOne.toDouble()

        // Zero quantity, whether typed or from an empty field, counts as 1, so the totals show one
        // unit's price instead of 0.
        if (shownQuantity == (0.0)) {
            shownQuantity = (1.0)
        }

        // The discount is always 0, so disNew equals the price.
        val newDiscount = 0.0

        val disNew = new - newDiscount
        // Example: price 118, quantity 2, percent 18 gives total 236 and taxable 100*118/118*2 =
        // 200.
        val total = disNew * shownQuantity
        // price is tax-inclusive; strip the selected tax percent
        val taxable = (100 * disNew) / (100 + percent) * shownQuantity

        // "#.##" keeps at most two decimals and drops trailing zeros, so 200.0 shows as "200" and
        // 95.238 (price 100 at 5%) shows as "95.24".
        requireView().findViewById<AppCompatTextView?>(R.id.taxable)?.text = DecimalFormat("#.##").format(
            taxable)
        requireView().findViewById<AppCompatTextView?>(R.id.total)?.text = DecimalFormat("#.##").format(
            total)

    }
}
