/*
 * Shows a workshop's business counters (leads, pickups, estimates, invoices, drops and payment
 * collected) for a chosen day range and order source. onViewCreated builds the day-range chips
 * with last month preselected, registers the observer and sends the first request;
 * onActivityCreated then attaches the chips to a horizontal list and scrolls to the selected one.
 * Chip taps and the three order tabs change the shared days and orderOf fields and call apiCall.
 * The observer hides the loader and either fills the counters or shows the error view and a toast.
 */
package cyvirel.garage.fragments.views.business_metrics

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.api.response.BusinessMetricsModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.adapters.common.FilterChipAdapter
import cyvirel.garage.fragments.viewmodel.BusinessMetricsViewModel
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_business_metrics.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class BusinessMetricsFragment: BaseFragment(),View.OnClickListener, RecyclerItemClickListener {
    private val viewModel: BusinessMetricsViewModel by viewModel()
    /**
     * Takes the id of the last tapped chip.
     */
    private var selectedFilter: String = ""
    /**
     * Starts empty in onViewCreated and is changed only by the order tab handlers, each of which
     * then reloads.
     */
    private lateinit var orderOf: String
    private val filterItemList = ArrayList<FilterChipModel>()
    private lateinit var filterChipAdapter: FilterChipAdapter
    /**
     * The selected chip's day count as text, sent as "days"; it starts at "30" to match the
     * preselected last-month chip.
     */
    private lateinit var days: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().rvFiltersBMF.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The adapter gets this same list, so toggling isSelected on its items and calling
        // notifyDataSetChanged redraws the chips.
        filterChipAdapter = FilterChipAdapter(filterItemList, this)
        requireView().rvFiltersBMF.adapter = filterChipAdapter

        // Scroll the chip list so the selected filter is visible
        Handler().postDelayed({
            // Finds the first selected chip; with the default list that is index 4, last month.
            // The null-safe view access makes the delayed callback do nothing if the view is gone
            // by then.
            var index = 0
            for (item in filterItemList) {
                if (item.isSelected) {
                    view?.rvFiltersBMF?.smoothScrollToPosition(index)
                    break
                }
                index++
            }

        }, 300)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderOf = ""
        days = "30"
        requireView().tvTotalCollectioBMF.text=""
        requireView().tvBackBMF.setOnClickListener(this)
        requireView().tvAllOrderBMF.setOnClickListener(this)
        requireView().tvCyvirelOrderBMF.setOnClickListener(this)
        requireView().tvOwnOrderBMF.setOnClickListener(this)
        requireView().tryAgainButton.setOnClickListener(this)
        // Clearing first keeps the chips from doubling when the view is rebuilt while this
        // fragment and its list survive.
        filterItemList.clear()
        filterItemList.add(FilterChipModel(getString(R.string.yesterday), false, days = 1))
        filterItemList.add(FilterChipModel(getString(R.string.today), false, days = 0))
        filterItemList.add(FilterChipModel(getString(R.string.last_3_days), false, days = 3))
        filterItemList.add(FilterChipModel(getString(R.string.last_7_days), false, days = 7))
        // The only chip selected at start; its 30 days matches the initial days value. "Today"
        // uses 0 days.
        filterItemList.add(FilterChipModel(getString(R.string.last_month), true, days = 30))
        filterItemList.add(FilterChipModel(getString(R.string.last_6_months), false, days = 180))
        filterItemList.add(FilterChipModel(getString(R.string.last_year), false, days = 365))
        setObserver()
        apiCall()
    }

    fun setObserver() {
        // Bound to viewLifecycleOwner, so results are not delivered to a destroyed view.
        viewModel.getBusinessMetricsLiveData().observe(viewLifecycleOwner, EventObserver {
            // Runs for both outcomes, closing the loader that apiCall opened.
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    requireView().errorView.visibility = View.GONE
                    if (it.data != null) {
                        // The safe cast hands any value of another type to setData as null.
                        setData((it.data as? BusinessMetricsModel))
                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                }
                is ResultState.Failure -> {

                    // An error code of 204 only shows the toast and leaves the error view hidden.
                    if (it.errorCode!=204){
                        requireView().errorView.visibility = View.VISIBLE
                    }
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }

        })

    }

    private fun setData(data: BusinessMetricsModel?) {
        requireView().tvTotalLeadReceviedBMF.text = "${data?.lead}"
        requireView().tvTotalPickUpDoneBMF.text = "${data?.pickupDone}"
        requireView().tvTotalEstimateSentBMF.text = "${data?.estimateSent}"
        requireView().tvTotalInvoiceGenerateBMF.text = "${data?.invoiceGenerated}"
        requireView().tvDropsDoneBMF.text = "${data?.dropDone}"
        // The placeholder receives paymentCollected as text, or an empty string when it is
        // missing.
        requireView().tvTotalCollectioBMF.text =  resources.getString(R.string.total_payment_collection_placeholder, data?.paymentCollected?.toString()?:"")


    }

    override fun onClick(view: View) {
        when (view.id) {
            2131362683 -> popBackStackAndHideKeyboard()
            // Each order tab clears the other two, marks itself, sets orderOf and reloads, keeping
            // the current days.
            R.id.tvAllOrderBMF -> {
                unselectView(requireView().tvCyvirelOrderBMF)
                unselectView(requireView().tvOwnOrderBMF)
                selectView(requireView().tvAllOrderBMF)
                orderOf = ""
                apiCall()
            }
            R.id.tvCyvirelOrderBMF -> {
                unselectView(requireView().tvOwnOrderBMF)
                unselectView(requireView().tvAllOrderBMF)
                selectView(requireView().tvCyvirelOrderBMF)
                // Sends "cyvirel" as order_of; an empty orderOf means all orders.
                orderOf = ("Cyvirel".toLowerCase(Locale.getDefault()))
                apiCall()
            }
            R.id.tvOwnOrderBMF -> {
                unselectView(requireView().tvAllOrderBMF)
                unselectView(requireView().tvCyvirelOrderBMF)
                selectView(requireView().tvOwnOrderBMF)
                orderOf = ("Garage".toLowerCase(Locale.getDefault()))
                apiCall()
            }
            R.id.tvBackBMF -> activity?.supportFragmentManager?.popBackStack()
            else -> {
                // The retry button is matched by comparing ids at runtime and repeats the request
                // with the current filters.
                if (view.id == requireView().tryAgainButton.id) {
                    apiCall()
                }
            }
        }

    }


    /**
     * Both keys are always sent. With the defaults that is order_of "" and days "30", for the
     * workshop id stored under "workshop_id".
     */
    private fun apiCall() {
        showLoader()
        val params = HashMap<String, String>()
        params["order_of"] = orderOf
        params["days"] = days
        viewModel.getBusinessMetricsDetail(
            viewModel.getStringSharedPreference("workshop_id"),
            params
        )
    }

    private fun unselectView(view: AppCompatTextView) {
        // Removes the underline and greys the text. The colour change is skipped when the fragment
        // has no context.
        view.background = null
        context?.let { view.setTextColor(ContextCompat.getColor(it,R.color.color_cloudy_blue)) }
    }

    /**
     * Adds the underline drawable and dark text, doing nothing at all when the fragment has no
     * context.
     */
    private fun selectView(view: AppCompatTextView) {
        context?.let {
            view.background = ContextCompat.getDrawable(it, R.drawable.bottom_line)
            view.setTextColor(ContextCompat.getColor(it,R.color.color_charcoal_grey))


        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_business_metrics
    }

    /**
     * Only taps on the chip's count view act. Tapping position 3 selects "last 7 days", clears
     * every other chip, sets days to "7" and reloads.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, t: Any?) {
        if (view?.id == R.id.flCountFilterChipFCI) {
            var index = 0
            for (item in filterItemList) {
                if (index == position) {
                    days = "${item.days}"
                    selectedFilter = item.id
                    item.isSelected = true
                } else {
                    item.isSelected = false
                }
                index++
            }
            filterChipAdapter.notifyDataSetChanged()
            apiCall()
        }

    }
}
