/*
 * Shows the work-done options for one sub-part of an order and turns the user's choices into
 * service models for another screen. On creation, it reads its arguments into request parameters
 * in map. It then asks OrderViewModel for the options, using the insurance or regular endpoint
 * depending on order_type. Either observer appends the result to subOrderList, which is the same
 * list instance the adapter displays. When the add button is pressed, items whose isCheck is set
 * become SelectedServiceModel entries, which are posted on the EventBus before the fragment pops
 * itself. The observers are registered before any request is made, and the retry button reuses the
 * map built during creation.
 */
package cyvirel.garage.fragments.views.order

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
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.eventmodels.SubPartUpdateEvent
import cyvirel.garage.fragments.adapters.order.SubOrderAdapter
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.viewmodel.OrderViewModel

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderSubPartServiceFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private val orderViewModel by viewModel<OrderViewModel>()
    private lateinit var subOrderAdapter: SubOrderAdapter
    /**
     * This list is shared by reference with SubOrderAdapter, so the observers add to it in place
     * and call notifyDataSetChanged instead of replacing it.
     */
    private val subOrderList: ArrayList<WorkDone> = ArrayList()

    private var partName = ""
    /**
     * This flag is true only when the job_card argument is exactly "1". It selects the reduced
     * model built in createEstimateAndSendModel.
     */
    private var fromJobCard = false
    private var isIgst = false

    /**
     * These are the request parameters, filled once in onViewCreated and sent unchanged again by
     * the retry button. cpm_id and version are stored as Int, and every other value is a String.
     */
    val map = HashMap<String, Any>()

    override fun getLayoutRes(): Int = R.layout.fragment_sub_part_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use the fragment as lifecycle owner and are attached before the request
        // below is issued.
        setObserver()
        setInsuranceObserver()

        // If the fragment has no arguments, it pops itself from the back stack and no request is
        // made, but the click listeners below are still attached.
        arguments?.let { bundle ->
            view.findViewById<AppCompatTextView>(R.id.part_name).text =
                bundle.getString("title", "")

            view.findViewById<RecyclerView>(R.id.work_done_list).apply {
                layoutManager = LinearLayoutManager(activity)
                // The adapter receives the same subOrderList instance, the order_type string, and
                // this fragment as its item click listener.
                subOrderAdapter = SubOrderAdapter(subOrderList, bundle.getString("order_type",""), this@OrderSubPartServiceFragment)
                adapter = subOrderAdapter
            }


            fromJobCard = bundle.getString("job_card", "0") == "1"
            isIgst = bundle.getBoolean("is_igst", false)
            partName = bundle.getString("name", "")

            map["order_id"] = bundle.getString("order_id","")
            map["gm_num"] = bundle.getString("gm_num","")
            map["cpm_id"] = bundle.getInt("cpm_id",0)
            map["version"] = 1

            // A missing order_type gives null, which differs from INSURANCE_STR and so takes the
            // regular path. Insurance requests leave out garage_id, deal_id and car_id.
            if(bundle.getString("order_type") != AppENUM.OrderTypeENUM.INSURANCE_STR) {
                map["garage_id"] = bundle.getString("garage_id", "")
                map["deal_id"] = bundle.getString("deal_id","")
                map["car_id"] = bundle.getString("car_id","")

                orderViewModel.getSubPartDetail(map)
            } else {
                orderViewModel.getSubPartDetailInsurance(map)
            }

            // The loader is shown after the request starts, and whichever observer fires hides it
            // on success or failure.
            showLoader()

        } ?: activity?.supportFragmentManager?.popBackStack()

        view.findViewById<AppCompatButton>(R.id.add).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.icBack).setOnClickListener(this)
        view.findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)
    }

    /**
     * Item clicks are accepted but ignored here.
     */
    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add -> {
                createEstimateAndSendModel()
                return
            }

            R.id.icBack -> {
                activity?.supportFragmentManager?.popBackStack()
                return
            }

            // Retry sends the same map again without showing the loader. If the fragment has no
            // arguments, it does nothing.
            R.id.tryAgainButton -> {
                arguments?.let { bundle ->
                    if(bundle.getString("order_type") != AppENUM.OrderTypeENUM.INSURANCE_STR) {
                        orderViewModel.getSubPartDetail(map)
                    } else {
                        orderViewModel.getSubPartDetailInsurance(map)
                    }

                }
            }
        }
    }

    // Builds models for the checked work-done items and posts them on the event bus
    fun createEstimateAndSendModel() {
        // If nothing is loaded or nothing is checked, an event is still posted, carrying an empty
        // list.
        val selectedServices = ArrayList<SelectedServiceModel>()

        if (subOrderList.isNotEmpty()) {
            // The job-card path fills only the identity fields and the labour flag. It sets no
            // quantity, price or tax fields.
            if (fromJobCard) {
                subOrderList.forEach { workDoneList ->
                    if (workDoneList.isCheck) {
                        selectedServices.add(SelectedServiceModel().also { serviceModel ->
                            serviceModel.packageId = "0"
                            serviceModel.packageName = ""
                            serviceModel.gmNum = arguments?.getString("gm_num", "") ?: ""
                            serviceModel.serviceName = partName
                            serviceModel.workDone = workDoneList.workDoneId ?: "0"
                            serviceModel.workDoneName = workDoneList.workDoneName ?: ""
                            // The item counts as labour ("1") unless workDoneName is "replaced" or
                            // "Top-up", ignoring case. A null name is therefore labour.
                            if (workDoneList.workDoneName.equals("replaced", true) || workDoneList.workDoneName.equals("Top-up", true)
                            ) {
                                serviceModel.isLabour = "0"
                            } else {
                                serviceModel.isLabour = "1"
                            }
                        })
                    }
                }
            } else {
                subOrderList.forEach { workDoneList ->
                    if (workDoneList.isCheck) {
                        selectedServices.add(SelectedServiceModel().also { serviceModel ->
                            serviceModel.packageId = "0"
                            serviceModel.packageName = ""
                            serviceModel.gmNum = arguments?.getString("gm_num", "") ?: ""
                            serviceModel.serviceName = partName
                            serviceModel.hsnCode = workDoneList.hsnCode ?: ""
                            serviceModel.quantity = "1.0"
                            serviceModel.workDone = workDoneList.workDoneId ?: "0"
                            serviceModel.workDoneName = workDoneList.workDoneName ?: ""
                            // The model's taxRate is "28.0" for "replaced" and "18.0" otherwise.
                            // The amounts computed below divide by the item's own taxRate instead,
                            // which is 0 when null.
                            if (serviceModel.workDoneName.equals("replaced", true))
                                serviceModel.taxRate = "28.0"
                            else
                                serviceModel.taxRate = "18.0"
                            if (workDoneList.workDoneName.equals("replaced", true) || workDoneList.workDoneName.equals("Top-up", true)) {
                                serviceModel.isLabour = "0"
                            } else {
                                serviceModel.isLabour = "1"
                            }
                            serviceModel.percentDifference = workDoneList.percentDifference ?: "0.0"
                            serviceModel.total = ((workDoneList.labourCost?.toDouble() ?: 0.0) + (workDoneList.materialCost?.toDouble() ?: 0.0)).toString()
                            // Total is tax-inclusive; extract the pre-tax amount
                            val subTotal = (100 * ((serviceModel.total?.toDouble() ?: 0.0) / (100 + (workDoneList.taxRate?.toDouble() ?: 0.0))))
                            // Worked example: total 118 with taxRate 18 gives subTotal 100*118/118
                            // = 100.0 and taxAmount 18.0. With a null taxRate, subTotal equals
                            // total and taxAmount is 0.0.
                            serviceModel.taxAmount = ((serviceModel.total?.toDouble() ?: 0.0) - subTotal).toString()
                            // price and taxableAmount both hold the pre-tax amount, because the
                            // total was treated as inclusive of tax.
                            serviceModel.price = subTotal.toString()
                            serviceModel.taxableAmount = subTotal.toString()
                            serviceModel.partNo = ""
                            serviceModel.isChecked = "1"
                            serviceModel.approved = "1"
                            serviceModel.garageChecked = "true"
                            serviceModel.inclusiveOfTax = "1"
                            serviceModel.brand = workDoneList.brand ?: ""
                            serviceModel.discount = "0"
                            // With IGST, the whole tax goes to igstAmount and the CGST and SGST
                            // fields are zero. Otherwise rate and amount are split in half, so 18
                            // and 18.0 become 9.0 each for CGST and SGST.
                            if (isIgst) {
                                serviceModel.cgstRate = "0"
                                serviceModel.sgstRate = "0"
                                serviceModel.cgstAmount = "0.0"
                                serviceModel.sgstAmount = "0.0"
                                serviceModel.igstAmount = serviceModel.taxAmount ?: "0.0"
                            } else {
                                serviceModel.cgstRate = ((workDoneList.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                serviceModel.sgstRate = ((workDoneList.taxRate?.toDouble() ?: 0.0) / 2).toString()
                                serviceModel.cgstAmount = ((serviceModel.taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                serviceModel.sgstAmount = ((serviceModel.taxAmount?.toDouble() ?: 0.0) / 2).toString()
                                serviceModel.igstAmount = "0.0"
                            }
                        })
                    }
                }
            }
        }

        // The event is tagged with the event_bus_msg argument, or "" if missing, so a receiver can
        // tell which request the selections answer.
        EventBus.getDefault().post(
            SubPartUpdateEvent(
                arguments?.getString(
                    "event_bus_msg",
                    ""
                ) ?: "", selectedServices
            )
        )

        // The fragment leaves right after posting, so the selections reach the previous screen
        // only through the event.
        popBackStackAndHideKeyboard()
    }


    /**
     * This observes the insurance endpoint's results. It hides the loader, then on success hides
     * the error view and appends the list, and on failure shows the error view and a toast.
     */
    private fun setInsuranceObserver() {

        orderViewModel.getSubPartDetailInsuranceStatus()
            .observe(this, EventObserver { resultState ->

                hideLoader()

                when (resultState) {
                    is ResultState.Success -> {

                        view?.findViewById<ConstraintLayout>(R.id.errorView)?.visibility =
                            View.GONE

                        // Because of type erasure, as? checks only that data is a List, not its
                        // element types. Data that is not a list is ignored while the error view
                        // stays hidden.
                        resultState.data?.let { data ->
                            (data as? List<WorkDone>)?.let { list ->
                                subOrderList.addAll(list)
                                subOrderAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        view?.findViewById<ConstraintLayout>(R.id.errorView)?.visibility =
                            View.VISIBLE
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                    }
                }
            })
    }

    /**
     * This is the same handling as setInsuranceObserver but for the regular endpoint, and it
     * writes into the same subOrderList and adapter.
     */
    private fun setObserver() {

        orderViewModel.getSubPartDetailStatus()
            .observe(this, EventObserver { resultState ->

                hideLoader()

                when (resultState) {
                    is ResultState.Success -> {

                        view?.findViewById<ConstraintLayout>(R.id.errorView)?.visibility =
                            View.GONE

                        resultState.data?.let { data ->
                            (data as? List<WorkDone>)?.let { list ->
                                subOrderList.addAll(list)
                                subOrderAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        // On failure, the error view exposes tryAgainButton, whose handler in
                        // onClick repeats the request with the stored map.
                        view?.findViewById<ConstraintLayout>(R.id.errorView)?.visibility =
                            View.VISIBLE
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.sorry_error_occurred)
                        )
                    }
                }
            })
    }
}
