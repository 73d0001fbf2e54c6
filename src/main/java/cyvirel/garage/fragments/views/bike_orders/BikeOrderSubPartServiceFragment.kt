/*
 * Shows the work items for one part of a bike order, lets the user tick them, and hands the ticked
 * ones back to the screen that opened it. On view creation it reads its arguments into a request
 * map. It then asks the view model for the sub-part details through either the regular or the
 * insurance call. One of two observers adds the returned items to subOrderList, which the adapter
 * displays. The add button turns the checked items into SelectedServiceModel objects, posts them
 * on the EventBus under the caller's message key, and pops this fragment.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.api.response.subparts.SubPartModel
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.eventmodels.SubPartUpdateEvent
import cyvirel.garage.fragments.adapters.order.SubOrderAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM.OrderTypeENUM.Companion.INSURANCE_STR
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderBikeViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class BikeOrderSubPartServiceFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {

    /**
     * Shared by both observers and both request paths, so the observers are registered on it
     * before any request is made.
     */
    private val orderViewModel: OrderBikeViewModel by viewModel()
    /**
     * Initialised only when arguments are present; without arguments the fragment pops itself and
     * the adapter is never created.
     */
    private lateinit var subOrderAdapter: SubOrderAdapter
    private var partName = ""
    /**
     * True only when the "job_card" argument is the string "1", which selects the shorter model
     * built in createEstimateAndSendModel.
     */
    private var fromJobCard = false
    /**
     * Decides whether tax is recorded as a single IGST amount or split evenly into CGST and SGST.
     */
    private var isIgst = false
    /**
     * The adapter and createEstimateAndSendModel both read this same list, and the adapter
     * presumably sets isCheck on its items, since that flag decides which items are sent back.
     */
    private val subOrderList = arrayListOf<WorkDone>()
    /**
     * Request parameters are built once here and reused unchanged by the try-again button.
     */
    val map = HashMap<String, Any>()

    override fun getLayoutRes(): Int = R.layout.fragment_sub_part_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before the request is made so that no result is emitted before
        // anyone is listening.
        setObserver()
        setInsuranceObserver()
        arguments?.let {
            requireView().findViewById<AppCompatTextView>(R.id.part_name).text =
                it.getString("title", "")
            requireView().findViewById<RecyclerView>(R.id.work_done_list).apply {
                layoutManager = LinearLayoutManager(activity)
                subOrderAdapter =
                    SubOrderAdapter(subOrderList, it.getString("order_type", ""),this@BikeOrderSubPartServiceFragment)
                adapter = subOrderAdapter
            }

            fromJobCard = (it.getString("job_card", "0") == "1")
            isIgst = (it.getBoolean("is_igst", false))
            partName = it.getString("name", "")

            map["order_id"] = it.getString("order_id", "")
            map["gm_num"] = it.getString("gm_num", "")
            // Non-insurance orders add garage, deal, car and version keys below; insurance
            // requests send only order_id, gm_num and cpm_id.
            map["cpm_id"] = it.getInt("cpm_id", 0)

            if (it.getString("order_type") != INSURANCE_STR) {
                map["garage_id"] = it.getString("garage_id", "")
                map["deal_id"] = it.getString("deal_id", "")
                map["car_id"] =  it.getString("car_id", "")
                map["version"] = 1
                orderViewModel.getSubPartDetail(map)
            } else {
                orderViewModel.getSubPartDetailInsurance(map)
            }
            // The loader is hidden by whichever observer receives the result, whether it succeeds
            // or fails.
            showLoader()
        } ?: run {
            // With no arguments there is nothing to load, so the fragment leaves at once.
            activity?.supportFragmentManager?.popBackStack()
        }

        requireView().findViewById<AppCompatButton>(R.id.add).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.icBack).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)

    }

    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {

    }

    /**
     * Each branch compares against the id of the view found by its resource id, so the branches
     * act as a switch on the three buttons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<AppCompatButton>(R.id.add).id -> {
                createEstimateAndSendModel()
            }
            requireView().findViewById<AppCompatImageView>(R.id.icBack).id -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            // Re-sends the same map through the same branch as the first load; results are
            // appended to subOrderList by the observers.
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).id -> {
                arguments?.let {
                    if (it.getString("order_type") != INSURANCE_STR) {
                        orderViewModel.getSubPartDetail(map)
                    } else {
                        orderViewModel.getSubPartDetailInsurance(map)
                    }
                }
            }
        }
    }

    /**
     * Only items whose isCheck is set are converted, and the event is posted even when the list is
     * empty, so the caller always gets a reply.
     */
    fun createEstimateAndSendModel() {
        val list = ArrayList<SelectedServiceModel>()


        if (subOrderList.isNotEmpty()) {
            // Job-card entries carry only identity and naming fields; pricing and tax are filled
            // only in the other branch.
            if (fromJobCard) {
                for (work in subOrderList) {
                    if (work.isCheck) {
                        val model = SelectedServiceModel().apply {
                            packageId = "0"
                            packageName = ""
                            gmNum = arguments?.getString("gm_num", "") ?: ""
                            serviceName = partName
                            workDone = work.workDoneId ?: "0"
                            workDoneName =
                                if (arguments?.getString("order_type") == INSURANCE_STR) work.name
                                    ?: "" else work.workDoneName ?: ""
                            // Items named "replaced" or "Top-up", ignoring case, are marked as
                            // non-labour ("0"); every other item is marked as labour ("1").
                            isLabour = if (work.workDoneName.equals("replaced", true)
                                || work.workDoneName.equals("Top-up", true)
                            ) "0" else "1"
                        }
                        list.add(model)
                    }
                }
            } else {
                for (work in subOrderList) {
                    if (work.isCheck) {
                        val model = SelectedServiceModel().apply {
                            packageId = "0"
                            packageName = ""
                            gmNum = arguments?.getString("gm_num", "") ?: ""
                            serviceName = partName
                            hsnCode = work.hsnCode ?: ""
                            quantity = "1.0"
                            workDone = work.workDoneId ?: "0"
                            workDoneName =
                                if (arguments?.getString("order_type") == INSURANCE_STR) work.name
                                    ?: "" else work.workDoneName ?: ""
                            // This rate is chosen from the model's workDoneName, which for
                            // insurance orders comes from work.name; the tax split below divides
                            // by work.taxRate instead.
                            taxRate = if (workDoneName.equals("replaced", true)) "28.0" else "18.0"
                            isLabour = if (work.workDoneName.equals("replaced", true)
                                || work.workDoneName.equals("Top-up", true)
                            ) "0" else "1"
                            percentDifference = work.percentDifference ?: "0.0"
                            this.total =
                                ((work.labourCost?.toDouble() ?: 0.0) + (work.materialCost?.toDouble()
                                    ?: 0.0)).toString()
                            // total is tax-inclusive; back out the pre-tax price
                            val actualPrice =
                                100 * ((this.total?.toDouble() ?: 0.0) / (100 + (work.taxRate?.toDouble() ?: 0.0)))
                            // Example: labour 100 plus material 18 gives total 118; with
                            // work.taxRate 18, actualPrice = 100 × 118 / 118 = 100, so taxAmount
                            // is 18 and price and taxableAmount are both 100.
                            taxAmount = ((this.total?.toDouble() ?: 0.0) - actualPrice).toString()
                            price = actualPrice.toString()
                            taxableAmount = actualPrice.toString()
                            partNo = ""
                            isChecked = "1"
                            approved = "1"
                            garageChecked = "true"
                            inclusiveOfTax = "1"
                            brand = work.brand ?: ""
                            discount = "0"

                            // The outer fragment's flag is named explicitly because the apply
                            // block's receiver could otherwise shadow it.
                            if (this@BikeOrderSubPartServiceFragment.isIgst) {
                                cgstRate = "0"
                                sgstRate = "0"
                                cgstAmount = "0.0"
                                sgstAmount = "0.0"
                                igstAmount = this.taxAmount ?: "0.0"
                            } else {
                                // Continuing the example, a rate of 18 gives a CGST and SGST rate
                                // of 9 each, and a tax amount of 18 gives 9.0 each.
                                cgstRate = ((work.taxRate?.toDouble() ?: 0.0) / 2.0).toString()
                                sgstRate = ((work.taxRate?.toDouble() ?: 0.0) / 2.0).toString()
                                cgstAmount = ((this.taxAmount?.toDouble() ?: 0.0) / 2.0).toString()
                                sgstAmount = ((this.taxAmount?.toDouble() ?: 0.0) / 2.0).toString()
                                igstAmount = "0.0"
                            }
                        }
                        list.add(model)
                    }
                }
            }
        }
        // The caller picks the message key through the "event_bus_msg" argument, so that it can
        // tell which request these results answer.
        EventBus.getDefault().post(
            SubPartUpdateEvent(arguments?.getString("event_bus_msg", "") ?: "", list)
        )
        // Leaves the screen right after posting, so the user gets back to the order without a
        // second step.
        popBackStackAndHideKeyboard()
    }


    private fun setInsuranceObserver() {
        // The insurance response arrives as a SubPartModel whose workDone list supplies the items;
        // a payload of any other type is silently ignored.
        orderViewModel.getSubPartDetailInsuranceStatus().observe(this, EventObserver {
            hideLoader()

            if (it is ResultState.Success) {
                requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
                it.data?.let {
                    CommonUtils.let { res ->
                        val responseData = it as? SubPartModel
                        responseData?.let { dataClass ->
                            requireView().findViewById<RecyclerView>(R.id.work_done_list).apply {
                                // Items are appended rather than replacing the list, so each
                                // successful response adds to whatever is already shown.
                                subOrderList.addAll(dataClass.workDone)
                                subOrderAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            } else if (it is ResultState.Failure) {
                // Shows the error view, which holds the try-again button, and a generic toast.
                requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                    View.VISIBLE
                CommonUtils.showToast(
                    activity,
                    getString(R.string.sorry_error_occurred)
                )
            }
        })
    }


    private fun setObserver() {
        orderViewModel.getSubPartDetailStatus().observe(this, EventObserver {
            hideLoader()

            if (it is ResultState.Success) {
                requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
                it.data?.let {
                    CommonUtils.let { res ->
                        val responseData = it as? List<WorkDone>
                        responseData?.let { dataClass ->
                            requireView().findViewById<RecyclerView>(R.id.work_done_list).apply {
                                // Same append-and-refresh step as in the insurance observer,
                                // writing into the same shared list.
                                subOrderList.addAll(dataClass)
                                subOrderAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            } else if (it is ResultState.Failure) {
                requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility =
                    View.VISIBLE
                CommonUtils.showToast(
                    activity,
                    getString(R.string.sorry_error_occurred)
                )
            }
        })
    }
}
