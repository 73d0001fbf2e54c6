/*
 * Shows and edits a bike order's estimate as a list of package or service rows with two running
 * totals: tvFlat sums strikethrough prices and tvFinal sums prices. The order comes in the
 * arguments. On resume, on swipe refresh and on try again the view model fetches the estimate, and
 * the first observer rebuilds the list and both totals from the result. Later edits arrive as
 * EventBus events or row clicks and adjust the totals in place by parsing them back from tvFlat
 * and tvFinal, so those two texts are the only store of the running totals. A
 * ButtonOnePressedEvent saves the whole list, and a second observer reports the outcome.
 */
package cyvirel.garage.fragments.views.bike_orders

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.garage.R
import cyvirel.garage.api.request.bikes.BikeSaveJobCardEstimateRequest
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.BikeOrderEstimateEvent
import cyvirel.garage.eventbus.BikePackageOrServiceSelectedEvent
import cyvirel.garage.eventbus.OpenIgstGstFragmentEvent
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.bikes.BikeOrderServiceAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.viewmodel.OrderBikeViewModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Acts as its own row-click and view-click listener. EventBus events reach it through
 * onMessageEvent, which BaseFragment declares.
 */
class BikeOrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Built in onActivityCreated around dataList. Every change to dataList below is followed by
     * notifyDataSetChanged on this adapter.
     */
    lateinit var dataAdapter: BikeOrderServiceAdapter
    /**
     * Rows of the estimate in display order. onActivityCreated replaces it with a fresh list
     * before the adapter is built, and after that the code only clears, adds and removes in place
     * rather than reassigning.
     */
    var dataList: ArrayList<PackageResponseModel> = ArrayList()
    /**
     * Taken from the order in the arguments, or empty when the order has no id. Every fetch passes
     * it to getOrderEstimate.
     */
    lateinit var orderId: String
    private val orderViewModel: OrderBikeViewModel by lazy {
        getViewModel()
    }

    /**
     * Parcelled order from the arguments. Its arrivalMode picks the base amount of the totals, and
     * its ids feed the search screen, the GST screen and the save request.
     */
    private var orderModel: OrderBikeListItemModel? = null

    /**
     * Holds the current estimate fetch. Each new fetch cancels the previous one first, so only the
     * latest launch keeps running.
     */
    var searchJob: Job? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_estimate
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dataList = ArrayList()
        dataAdapter = BikeOrderServiceAdapter(dataList, this, true)

        // Without arguments the activity is finished and orderId is never set. With arguments but
        // no order, orderId becomes empty.
        arguments?.let {
            val gomechJobCardModel = it.getParcelable<OrderBikeListItemModel>("order_model")
            orderModel = gomechJobCardModel
            orderId = gomechJobCardModel?.orderId ?: ""
        } ?: run {
            activity?.finish()
        }

        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.VISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.addPackageServicesJobCard).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvAddPartServicePackageOEF).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setOnClickListener(this)

        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).visibility = View.INVISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvItemised).visibility = View.INVISIBLE

        // Before any fetch returns, both totals start at a base amount: 150 when arrivalMode is
        // pickup (matched ignoring case), also shown in tvPickup, and 0 otherwise. Later handlers
        // parse these texts back, so they must hold a number before any event arrives.
        val arrivalModeTemp = orderModel?.arrivalMode ?: ""
        if (arrivalModeTemp.equals("pickup", true)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "150")
            requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "150")
            requireView().findViewById<AppCompatTextView>(R.id.tvPickup).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvPickup).text = getString(R.string.pickup_rs, "150")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "0")
            requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "0")
        }

        // Observers are attached here, before onResume starts the first fetch.
        setObserver()

        //Generate list
        with(requireView().findViewById<RecyclerView>(R.id.servicesRv)) {
            layoutManager = LinearLayoutManager(activity)
            adapter = dataAdapter
        }

        with(requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh)) {
            this.setColorSchemeColors(
                    ContextCompat.getColor(activity!!, R.color.black)
            )
            // A pull to refresh empties the list, hides the package wrapper and refetches. The
            // swipe spinner stands in for the loader, and the totals keep their old text until the
            // observer writes new ones.
            this.setOnRefreshListener {
                dataList.clear()
                dataAdapter.notifyDataSetChanged()

                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE

                hideLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getOrderEstimate(orderId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // lifecycle.coroutineScope belongs to the fragment, not to its view, so the fetch is
        // cancelled here explicitly when the view goes away.
        searchJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Announces the estimate page each time the fragment comes back to the front.
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_ESTIMATE))
        // Fetches only when the list is empty, so rows added locally survive a return to this page
        // until a refresh. The loader is skipped while the swipe spinner already shows.
        if (dataList.isEmpty()) {
            if (!requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing) {
                showLoader()
            }
            searchJob?.cancel()
            searchJob = lifecycle.coroutineScope.launch {
                orderViewModel.getOrderEstimate(orderId)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The ids read from the found views equal their resource ids, so these branches match
            // clicks on those two views.
            requireView().findViewById<AppCompatTextView>(R.id.tvAddPartServicePackageOEF).id,
            requireView().findViewById<ConstraintLayout>(R.id.addPackageServicesJobCard).id -> {
                // Opens the parts and services search with the order's model, city and order ids,
                // each empty when missing.
                val bundle = Bundle()
                bundle.putString("car_id", orderModel?.modelId ?: "")
                bundle.putString("location_id", orderModel?.cityId ?: "")
                bundle.putString("order_id", orderModel?.orderId ?: "")
                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("BIKE_SEARCH_PARTS_SERVICES", bundle), true, R.id.fragmentContainer)

            }
            requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).id -> {
                // Try again resets like a refresh, but shows the full loader instead of the swipe
                // spinner.
                dataList.clear()
                dataAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
                showLoader()
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    orderViewModel.getOrderEstimate(orderId)
                }
            }
        }
    }

    /**
     * Every handler that changes rows reads the totals as the text after "Rs ", adjusts them and
     * writes them back with two decimals. The total_rs and final_rs strings must therefore keep
     * the number right after "Rs ".
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is BikePackageOrServiceSelectedEvent -> {
                // A null model is ignored.
                event.model?.let { model ->
                    for (item in dataList) {
                        // A missing id counts as empty on the list side and as "y" on the new
                        // side, so a new row without an id never matches a listed row without an
                        // id.
                        if ((item.id ?: "") == (model.id
                                        ?: "y")) {
                            CommonUtils.showToast(activity, getString(R.string.duplicate_items))
                            // Returning leaves onMessageEvent at once, so neither the totals nor
                            // the list change for a duplicate.
                            return
                        }
                    }
                    val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                    var totalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text.toString().split("Rs ")[1].toDouble()
                    var finalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text.toString().split("Rs ")[1].toDouble()

                    // An item of this category replaces every listed item of the same category.
                    // Their prices times their quantities come off the totals first. For example,
                    // with total 500, a listed 200 item and a new 250 item, the total becomes
                    // 500 - 200 + 250 = 550.
                    if (model.catId == "5ea5086746e120bea847adf3") {
                        // An iterator is used so that matching rows can be removed while the list
                        // is being walked.
                        val delList = dataList.iterator()
                        while (delList.hasNext()) {
                            val item = delList.next()
                            val catId = item.catId ?: ""
                            if (catId == "5ea5086746e120bea847adf3") {
                                totalPrice -= ((item.strikethroughPrice
                                        ?: "0.0").toDouble() + (item.upgradeSelected?.strikethroughPrice
                                        ?: "0.0").toDouble()) * (item.quantity ?: "1").toDouble()
                                finalPrice -= ((item.price
                                        ?: "0.0").toDouble() + (item.upgradeSelected?.extraPrice ?: "0.0").toDouble()) * (item.quantity ?: "1").toDouble()
                                delList.remove()
                            }
                        }
                        dataAdapter.notifyDataSetChanged()
                    }

                    // The added item counts its price plus any upgrade, times its quantity, as
                    // every row of the totals does.
                    totalPrice += ((model.strikethroughPrice
                            ?: "0.0").toDouble() + (model.upgradeSelected?.strikethroughPrice
                            ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble()

                    finalPrice += ((model.price
                            ?: "0.0").toDouble() + (model.upgradeSelected?.extraPrice ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble()

                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, decimalFormat.format(totalPrice))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, decimalFormat.format(finalPrice))

                    // The new row goes at the end, after the totals have been written.
                    dataList.add(model)
                    dataAdapter.notifyDataSetChanged()
                }
            }

            is BikeOrderEstimateEvent -> {
                requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
                // The event's position indexes dataList directly and must still be in range when
                // the event arrives.
                val model = dataList[event.position]

                val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                var totalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text.toString().split("Rs ")[1].toDouble()
                var finalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text.toString().split("Rs ")[1].toDouble()

                // The old row's contribution is (price + upgrade) × quantity, with a missing
                // quantity taken as 1. For example, price 100 at quantity 2 removes 200, and the
                // edited row at quantity 3 adds back 300.
                totalPrice -= (((model.strikethroughPrice ?: "0.0").toDouble() + (model.upgradeSelected?.strikethroughPrice ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble())
                finalPrice -= (((model.price ?: "0.0").toDouble() + (model.upgradeSelected?.extraPrice ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble())

                // Removing and inserting at the same index keeps the edited row in its place.
                dataList.removeAt(event.position)
                dataList.add(event.position, event.gomechServiceModel)

                totalPrice += (((event.gomechServiceModel.strikethroughPrice
                        ?: "0.0").toDouble() + (event.gomechServiceModel.upgradeSelected?.strikethroughPrice
                        ?: "0.0").toDouble()) * (event.gomechServiceModel.quantity
                        ?: "1").toDouble())

                finalPrice += (((event.gomechServiceModel.price
                        ?: "0.0").toDouble() + (event.gomechServiceModel.upgradeSelected?.extraPrice
                        ?: "0.0").toDouble()) * (event.gomechServiceModel.quantity
                        ?: "1").toDouble())

                dataAdapter.notifyDataSetChanged()

                requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, decimalFormat.format(totalPrice))
                requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, decimalFormat.format(finalPrice))

            }

            is ButtonOnePressedEvent -> {
                // Saving sends the list as it stands, including rows added or edited locally.
                saveEstimate()
            }

            // The wrapper's moreOptions on this page: the GST/IGST screen of the order, which reads
            // an OrderModel, with the estimate's final amount as the order total.
            is OpenIgstGstFragmentEvent -> {
                val args = Bundle()
                // The GST screen gets an OrderModel built from only the order id and the user's
                // mobile number, plus the final total parsed from tvFinal.
                args.putParcelable("order_model", OrderModel(orderId = orderModel?.orderId, phone = orderModel?.bikeInfo?.userInfo?.mobile))
                args.putDouble("order_total", requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text.toString().split("Rs ")[1].toDouble())
                CommonUtils.addFragmentUtil(activity, FragmentFactory.fragment("BIKE_ORDER_GST_IGST_UPDATE", args), true, R.id.fragmentContainer)
            }
        }
    }

    /**
     * The first observer handles the estimate fetch and rebuilds the list and totals. The second
     * handles the save and only reports the outcome.
     */
    private fun setObserver() {
        orderViewModel.getOrderEstimateStatus().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = false
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE
                    it.data?.let { data ->
                        val response = (data as? List<PackageResponseModel>)
                        // The list is emptied before the null check, so a successful but unusable
                        // payload still leaves no rows.
                        dataList.clear()
                        dataAdapter.notifyDataSetChanged()
                        response?.let { packageJobCardModels ->
                            var totalPrice = 0.0
                            var finalPrice = 0.0
                            // The server list replaces the local list completely, and the totals
                            // are recomputed from scratch rather than adjusted. Each row adds its
                            // price plus any upgrade amount, times its quantity.
                            for (item in packageJobCardModels) {
                                // For example, a pickup order with rows of price 100 at quantity 2
                                // and price 50 without a quantity gets a final total of 200 + 50 +
                                // 150 = 400.
                                totalPrice += ((item.strikethroughPrice
                                        ?: "0.0").toDouble() + (item.upgradeSelected?.strikethroughPrice
                                        ?: "0.0").toDouble()) * (item.quantity ?: "1").toDouble()
                                finalPrice += ((item.price
                                        ?: "0.0").toDouble() + (item.upgradeSelected?.extraPrice
                                        ?: "0.0").toDouble()) * (item.quantity ?: "1").toDouble()

                                dataList.add(item)
                            }
                            val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

                            val arrivalModeTemp = orderModel?.arrivalMode ?: ""
                            if (arrivalModeTemp.equals("pickup", true)) {
                                // The 150 is added here because these totals were summed from
                                // zero.
                                requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, decimalFormat.format((totalPrice + 150)))
                                requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, decimalFormat.format((finalPrice + 150)))
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, decimalFormat.format(totalPrice))
                                requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, decimalFormat.format(finalPrice))
                            }
                        }
                                ?: kotlin.run {
                                    // The payload was not a list, so only the base amounts are
                                    // written.
                                    val arrivalModeTemp = orderModel?.arrivalMode ?: ""
                                    if (arrivalModeTemp.equals("pickup", true)) {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "150")
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "150")
                                    } else {
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "0")
                                        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "0")

                                    }
                                }

                        dataAdapter.notifyDataSetChanged()

                    } ?: kotlin.run {
                        // With no data at all, the same base amounts are written and the list is
                        // left untouched.
                        val arrivalModeTemp = orderModel?.arrivalMode ?: ""
                        if (arrivalModeTemp.equals("pickup", true)) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "150")
                            requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "150")
                        } else {
                            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "0")
                            requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "0")
                        }
                    }
                }

                is ResultState.Failure -> {
                    // A 204 keeps the error view hidden, and any other failure code shows it.
                    if (it.errorCode != 204) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
                    }
                    // On every failure the totals go back to the base amount.
                    val arrivalModeTemp = orderModel?.arrivalMode ?: ""
                    if (arrivalModeTemp.equals("pickup", true)) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "150")
                        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "150")
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, "0")
                        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "0")
                    }
                    // The loader and the refresh spinner are cleared but for the empty 204 of a
                    // cancelled fetch; a toast shows only when there is a message.
                    if (it.errorCode != 204 || it.errorMessage.isNotEmpty()) {
                        hideLoader()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = false
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }

            }
        })

        orderViewModel.orderEstimateUpdateStatus().observe(this, EventObserver {
            // Both outcomes of a save clear the loader that saveEstimate showed, and the swipe
            // spinner too.
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // Only a ServerResponse payload is confirmed with a toast. Any other payload
                    // passes silently.
                    if (it.data != null) {
                        when (it.data) {
                            is ServerResponse<*> -> CommonUtils.showToast(activity, getString(R.string.estimate_updated))
                        }
                    }
                }

                is ResultState.Failure -> {
                    // The failure message is shown as it comes.
                    CommonUtils.showToast(activity, it.errorMessage)
                }

            }
        })
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // Clicks without a view are ignored, and position indexes dataList directly.
        view?.let { _ ->
            val model = dataList[position]
            when (view.id) {
                R.id.btnCancelItemBJF -> {

                    // For example, a final total of 400, less a row of price 100 with upgrade
                    // extra 20 at quantity 2, gives 400 - 240 = 160.
                    val decimalFormat = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                    // Removal subtracts the row's price plus upgrade amount, times its quantity,
                    // mirroring how a row is added.
                    val totalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text.toString().split("Rs ")[1].toDouble()
                    val finalPrice = requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text.toString().split("Rs ")[1].toDouble()


                    val tempTotal = totalPrice - ((model.strikethroughPrice
                            ?: "0.0").toDouble() + (model.upgradeSelected?.strikethroughPrice
                            ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble()
                    val tempFinal = finalPrice - ((model.price ?: "0.0").toDouble() + (model.upgradeSelected?.extraPrice
                            ?: "0.0").toDouble()) * (model.quantity ?: "1").toDouble()

                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.total_rs, decimalFormat.format(tempTotal))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, decimalFormat.format(tempFinal))


                    // The row is removed only after its contribution has come off both totals.
                    dataList.removeAt(position)
                    dataAdapter.notifyDataSetChanged()
                }
                R.id.rowBikeServiceBJF -> {
                    // Only rows of this one category open the detail sheet, which receives the row
                    // and its position. Rows of other categories do nothing on click.
                    when (model.catId) {
                        "5ea5086746e120bea847adf7" -> {
                            val bundle = Bundle()
                            bundle.putParcelable("gomec_estimate_model", model)
                            bundle.putInt("position", position)
                            val bottomSheetFragment = FragmentFactory.fragmentBottomSheet("BIKE_ORDER_ESTIMATE_DETAIL", bundle)
                            // Shown on the activity's fragment manager. A null fragment from the
                            // factory shows nothing.
                            bottomSheetFragment?.show(activity!!.supportFragmentManager, bottomSheetFragment.javaClass.name)
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Refuses to save when there is no order or its id is empty. Otherwise it sends the order id
     * and the whole current list, and the update observer hides the loader shown here.
     */
    fun saveEstimate() {
        orderModel?.let {
            if ((it.orderId ?: "").isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_create_order))
                return
            }
            val bikeSaveJobCardEstimateRequest = BikeSaveJobCardEstimateRequest(
                    it.orderId ?: "",
                    "GarageApp",
                    null,
                    dataList
            )
            showLoader()
            orderViewModel.updateOrderEstimate(bikeSaveJobCardEstimateRequest)
        } ?: run {
            CommonUtils.showToast(activity, getString(R.string.please_create_order))
        }
    }
}
