/*
 * Shows one garage order, either a car order or a bike order, as a tabbed pager. It turns the
 * fragments' EventBus messages into bottom-button layouts and PDF downloads. onCreate reads the
 * order id and flags from saved state or the intent, registers the LiveData observers and then
 * requests the details; the success observer builds the tabs. While resumed, PageChangedEvent sets
 * the buttons for the visible tab and DownloadEvent starts one download at a time. Each download
 * observer clears the busy flag, writes the response body to a PDF under the app's files directory
 * and opens it in a viewer.
 */
package cyvirel.garage.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import cyvirel.garage.R
import cyvirel.garage.api.response.OrderBikeListItemModel
import cyvirel.garage.api.response.OrderBikeListResponseModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.eventbus.DownloadEvent
import cyvirel.garage.eventbus.OpenIgstGstFragmentEvent
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.order.OrderDetailsPagerAdapter
import cyvirel.garage.fragments.eventbus.ButtonOnePressedEvent
import cyvirel.garage.fragments.eventbus.ButtonTwoPressedEvent
import cyvirel.garage.fragments.eventbus.DownloadSparesBillEvent
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.fragments.views.order.OrderGSTAndIGSTUpdateFragment
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.OrderBikeViewModel
import cyvirel.garage.viewmodel.OrderViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_order_details_wrapper.*
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The activity implements both listener interfaces itself. All four view listeners set in onCreate
 * call onClick, and the popup menu opened from moreOptions calls onMenuItemClick.
 */
class OrderDetailsWrapperActivity : BaseActivity<OrderViewModel>(),
    View.OnClickListener,
    PopupMenu.OnMenuItemClickListener {

    /**
     * getViewModel() returns this instance, so the car order details request and its observer in
     * setObserver both go through it.
     */
    private val orderDetailsViewModel by viewModel<OrderViewModel>()
    /**
     * Used only for bike orders: the details request, its observer and the bike bill download.
     */
    private val bikeViewModel by viewModel<OrderBikeViewModel>()
    /**
     * Car order PDF downloads go through this view model: job card, estimate, bill, proforma bill,
     * and surveyor estimate and bill. Each has its own status LiveData observed in setObserver.
     */
    private val orderViewModel by viewModel<OrderViewModel>()
    /**
     * Only the spares bill download and its observer use this view model.
     */
    private val sparesViewModel by viewModel<SparesViewModel>()
    override fun getLayout(): Int {
        return R.layout.activity_order_details_wrapper
    }

    override fun getViewModel(): OrderViewModel {
        return orderDetailsViewModel
    }

    /**
     * Set only by the bike details observer, from the first list item. The order menu sheet and
     * the bike bill file name read it.
     */
    private var bikeOrder : OrderBikeListItemModel? = null

    /**
     * Set only by the car details observer, so it stays null for bike orders. While it is null,
     * every orderType check falls back to -1 or 0 and every orderOf check is false. That hides the
     * Garage-only buttons and skips the completed-status guards in onClick.
     */
    private var jobCardOrderModel: OrderModel? = null

    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter

    /**
     * Each PageChangedEvent updates this. onClick reads it to choose between the GST/IGST screen
     * and the bill popup menu for moreOptions.
     */
    private var currentPage = AppENUM.OrderDetailPage.ORDER_DETAIL

    /**
     * Comes from saved state or the intent, and is empty when neither has it. The empty value is
     * still sent as order_id in the details request and passed to the spares, payment and history
     * fragments.
     */
    private var orderId = ""

    private var isInsuranceOrder = false

    /**
     * Chooses the whole flow: which view model loads the details, which tab set is built and which
     * button layout each page gets.
     */
    private var isBikeOrder = false

    /**
     * When true, the pager opens on the payment tab after loading. Back press at the task root
     * then starts MainActivity instead of only closing the screen.
     */
    private var fromNotification = false

    /**
     * Refuses a second DownloadEvent while one is running. Every download observer clears it on
     * success or failure. Case 3 also clears it when no download starts.
     */
    private var isDownloadInProgress = false

    /**
     * Holds the id from the last type 6 DownloadEvent. It is used only to name the spares bill
     * PDF.
     */
    private var spareOrderId : String? = ""

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means events posted while the screen is
        // paused or stopped never reach this activity.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the id and the three flags are kept, not the loaded models. After recreation,
        // onCreate therefore requests the details again and rebuilds the tabs.
        outState.putBoolean("fromNotification", fromNotification)
        outState.putString("order_id", orderId)
        outState.putBoolean("is_insurance", isInsuranceOrder)
        outState.putBoolean("is_bike", isBikeOrder)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        // Saved state takes precedence over the intent, so a recreated screen keeps the values it
        // held before.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getString("order_id", "")
            isInsuranceOrder = savedInstanceState.getBoolean("is_insurance", false)
            fromNotification = savedInstanceState.getBoolean("fromNotification", false)
            isBikeOrder = savedInstanceState.getBoolean("is_bike", false)

        } else {
            val intent = intent
            if (intent!=null){
                // A missing order_id extra becomes an empty string, and each missing flag becomes
                // false.
                orderId = intent.getStringExtra("order_id") ?: ""
                isInsuranceOrder=intent.getBooleanExtra("is_insurance", false)
                fromNotification = intent.getBooleanExtra("fromNotification", false)
                isBikeOrder=intent.getBooleanExtra("is_bike", false)

            }else{
                CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                finish()
            }
        }
        // Observers are registered before callApi sends the request. The details observers build
        // the pager once the response arrives.
        setObserver()
        callApi()
        // All four views share onClick, which tells them apart by id.
        menuItem.setSafeOnClickListener { onClick(it) }
        btnOne.setSafeOnClickListener { onClick(it) }
        btnTwo.setSafeOnClickListener { onClick(it) }
        moreOptions.setSafeOnClickListener { onClick(it) }
    }

    /**
     * MAIN thread mode runs this handler on the UI thread, so it can change views directly. Only
     * PageChangedEvent and DownloadEvent are handled; any other BaseEventBusModel is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel){
        if (event is PageChangedEvent){
            // Stored before the switch, so onClick sees the new page even if no branch below
            // matches it.
            currentPage=event.pageName
            when (event.pageName) {

                AppENUM.OrderDetailPage .ORDER_DETAIL -> {
                    // Bike orders get no actions on the detail tab.
                    if(isBikeOrder){
                        moreOptions.visibility = View.GONE
                        btnOne.visibility = View.GONE
                        btnTwo.visibility = View.GONE
                    }else{
                        moreOptions.visibility = View.GONE
                        btnOne.visibility = View.VISIBLE
                        btnOne.text=getString(R.string.update)

                        // The two orderType branches below are identical. On this tab, Duplicate
                        // shows only when orderOf equals Garage, ignoring case. A null model or a
                        // null orderOf compares as false, so btnTwo stays hidden until the details
                        // load.
                        val contractType = jobCardOrderModel?.orderType ?: -1
                        if (contractType == 103) {
                            if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                btnTwo.text=getString(R.string.duplicate)
                                btnTwo.visibility = View.VISIBLE
                            }else {
                                btnTwo.visibility = View.GONE
                            }
                        } else {
                            if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                btnTwo.text=getString(R.string.duplicate)
                                btnTwo.visibility = View.VISIBLE
                            }else {
                                btnTwo.visibility = View.GONE
                            }

                        }
                    }
                }

                // The inventory tab offers only Update, for every kind of order.
                AppENUM.OrderDetailPage .ORDER_INVENTORY -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.VISIBLE
                    btnOne.text=getString(R.string.update)
                    btnTwo.visibility = View.GONE
                }

                // Send to CR is set for car orders and then hidden again for garage orders in
                // either orderType branch, so it shows only for non-garage car orders. For bike
                // orders jobCardOrderModel is null, so the Garage checks below do not change
                // btnTwo.
                AppENUM.OrderDetailPage .ORDER_JOB_CARD -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.VISIBLE
                    btnOne.text=getString(R.string.update)
                    if(isBikeOrder){
                        btnTwo.visibility = View.GONE
                    }else{
                        btnTwo.visibility = View.VISIBLE
                        btnTwo.text = getString(R.string.send_to_cr)
                    }
                    val contractType = jobCardOrderModel?.orderType ?: -1
                    if (contractType == 103) {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            btnTwo.visibility = View.GONE
                        }
                    } else {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            btnTwo.visibility = View.GONE
                        }
                    }
                }

                // The files, surveyor bill, customer bill and history tabs all hide the three
                // actions.
                AppENUM.OrderDetailPage .ORDER_FILES -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.GONE
                    btnTwo.visibility = View.GONE
                }

                AppENUM.OrderDetailPage .ORDER_SURVEYOR_BILL -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.GONE
                    btnTwo.visibility = View.GONE
                }

                AppENUM.OrderDetailPage .ORDER_CUSTOMER_BILL -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.GONE
                    btnTwo.visibility = View.GONE
                }

                AppENUM.OrderDetailPage .ORDER_ESTIMATE -> {
                    // Every branch here makes moreOptions visible. The fallback here is 0 and
                    // elsewhere -1; neither equals 103, so a missing model takes the else path
                    // either way.
                    val contractType = jobCardOrderModel?.orderType ?: 0
                    if (contractType == 103) {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            moreOptions.visibility = View.VISIBLE
                        }else {
                            moreOptions.visibility = View.VISIBLE
                        }
                    } else {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            moreOptions.visibility = View.VISIBLE
                        }else {
                            moreOptions.visibility = View.VISIBLE
                        }
                    }
                    btnOne.visibility = View.VISIBLE
                    btnOne.text=getString(R.string.update)

                    // As on the job card tab, Send to CR is shown and then hidden for garage
                    // orders.
                    btnTwo.visibility = View.VISIBLE
                    btnTwo.text = getString(R.string.send_to_cr)
                    val contractTypeTwo = jobCardOrderModel?.orderType ?: -1
                    if (contractTypeTwo == 103) {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            btnTwo.visibility = View.GONE
                        }
                    } else {
                        if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                            btnTwo.visibility = View.GONE
                        }
                    }

                    // Runs last in this branch, so for bike orders it overrides the btnTwo
                    // visibility set above: Update and moreOptions (the GST/IGST screen) stay.
                    if(isBikeOrder){
                        moreOptions.visibility = View.VISIBLE
                        btnOne.visibility = View.VISIBLE
                        btnOne.text=getString(R.string.update)
                        btnTwo.visibility = View.GONE
                    }
                }

                AppENUM.OrderDetailPage .SPARES -> {
                    // On this tab moreOptions opens the bill popup menu, because currentPage is
                    // not ORDER_ESTIMATE.
                    moreOptions.visibility = View.VISIBLE
                    btnOne.visibility = View.VISIBLE
                    btnOne.text=getString(R.string.update)
                    btnTwo.visibility = View.VISIBLE
                    btnTwo.text=getString(R.string.order_all)
                }

                AppENUM.OrderDetailPage .ORDER_PAYMENT -> {
                    // Bike orders always get Add payment and Mark complete. Car orders get them
                    // only when orderOf is Garage, and both orderType branches behave the same.
                    if(isBikeOrder){
                        moreOptions.visibility = View.GONE
                        btnOne.visibility = View.VISIBLE
                        btnOne.text=getString(R.string.add_payment)
                        btnTwo.visibility = View.VISIBLE
                        btnTwo.text = getString(R.string.mark_complete)
                    }else{
                        moreOptions.visibility = View.GONE

                        val contractType = jobCardOrderModel?.orderType ?: -1
                        if (contractType == 103) {
                            if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                btnOne.visibility = View.VISIBLE
                                btnOne.text = getString(R.string.add_payment)
                                btnTwo.visibility = View.VISIBLE
                                btnTwo.text = getString(R.string.mark_complete)
                            }else {
                                btnOne.visibility = View.GONE
                                btnTwo.visibility = View.GONE
                            }
                        } else {
                            if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                btnOne.visibility = View.VISIBLE
                                btnOne.text = getString(R.string.add_payment)
                                btnTwo.visibility = View.VISIBLE
                                btnTwo.text = getString(R.string.mark_complete)
                            }else {
                                btnOne.visibility = View.GONE
                                btnTwo.visibility = View.GONE
                            }

                        }
                    }

                }

                AppENUM.OrderDetailPage .ORDER_HISTORY  -> {
                    moreOptions.visibility = View.GONE
                    btnOne.visibility = View.GONE
                    btnTwo.visibility = View.GONE
                }
            }
        }else if (event is DownloadEvent){
            // A second download while one is running only shows a wait toast. The busy flag stays
            // set until the matching observer clears it.
            if (isDownloadInProgress){
                CommonUtils.showToast(this, getString(R.string.wait_loading))
                return
            }
            // The flag is set before the request is sent, so a quick second event is refused.
            isDownloadInProgress=true
            // The observers pass their own codes to savePdfFile: bill 1, job card 2, estimate 3,
            // bike bill 4, surveyor estimate 5, surveyor bill 6, spares bill 7. These codes do not
            // match the DownloadEvent types switched on here, so keep the two numberings apart.
            when (event.downloadType) {
                1 -> {
                    downloadJobCard(event.orderId)
                }
                2 -> {
                    downloadEstimatePDF(event.orderId)
                }
                3 -> {
                    // An order without an invoice gets it first, and then asks for the bill again.
                    if ((supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? OrderGSTAndIGSTUpdateFragment)?.generatesInvoiceFirst() == true)
                        // No download starts on this path, so the flag is cleared here. Without
                        // this, later DownloadEvents would only show the wait toast.
                        isDownloadInProgress = false
                    else downloadBill(event.orderId)
                }
                4 -> {
                    downloadSurveyorEstimateOrBill(event.orderId, 1)
                }
                5 -> {
                    downloadSurveyorEstimateOrBill(event.orderId, 0)
                }
                6 -> {
                    // Kept before the request, so the spares observer can name the file after this
                    // id.
                    spareOrderId = event.orderId
                    downloadSparesBill(event.orderId)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back-stack entries are popped first. The screen itself closes only when the stack is
        // empty.
        if (supportFragmentManager.backStackEntryCount>0){
            super.onBackPressed()
        }else{
            // isTaskRoot means no activity of this task lies below, so finishing would leave the
            // app. MainActivity is started in its place.
            if (fromNotification && isTaskRoot) {
                val intent = Intent(this, MainActivity::class.java)
                finish()
                startActivity(intent)
            } else {
                finish()
            }
        }
    }

    fun callApi(){
        showLoader(true)
        // Bike details ask for page 1 with limit 1, and the bike observer reads only the first
        // bikeOrders item.
        val map = HashMap<String, Any>()
        if (isBikeOrder){
            map["order_id"] = orderId
            map["limit"] = 1
            map["page"] = 1
            // Launched in the lifecycle scope, which is cancelled when the activity is destroyed.
            // The result arrives through bikeViewModel's details LiveData.
            lifecycle.coroutineScope.launch {
                bikeViewModel.getOrderDetails(map)
            }
        }else{
            map["order_id"] = orderId
            // 103 is the insurance order type
            if (isInsuranceOrder)map["contract_type"]=103
            // The result arrives in the observer registered by setObserver, which also hides the
            // loader.
            getViewModel().getOrderDetails(map)
        }

    }

    private fun setObserver(){
        // A failure closes the screen, since no tab can be built without the order.
        getViewModel().getOrderDetailsLiveData().observe(this, EventObserver {
            showLoader(false)
            when (it){
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                    finish()
                }
                is ResultState.Success -> {
                    // Only the first list item is used, and it is cast to OrderModel. Success data
                    // that is not a List only hides the loader.
                    if (it.data is List<*>){
                        val dataList = it.data
                        if (dataList.size > 0){
                            jobCardOrderModel = dataList[0] as OrderModel
                            val contractType = jobCardOrderModel?.orderType ?: -1
                            // The stamp depends only on orderOf: garage stamp for "Garage" in any
                            // case, otherwise the cyvirel stamp. Both type branches behave the
                            // same.
                            if (contractType == 103) {
                                if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                    ivBadgeStamp.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.garge_stamp))
                                }else {
                                    ivBadgeStamp.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.cyvirel_stamp))
                                }
                            } else {
                                if (jobCardOrderModel?.orderOf.equals("Garage", true)){
                                    ivBadgeStamp.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.garge_stamp))
                                }else {
                                    ivBadgeStamp.setImageDrawable(
                                        ContextCompat.getDrawable(this, R.drawable.cyvirel_stamp))
                                }

                            }
                            // The same object was just stored in jobCardOrderModel. The tab
                            // builder's checks on jobCardOrderModel and on orderModel therefore
                            // see the same order.
                            setFragmentInViewPager(dataList[0] as OrderModel)
                        }else{
                            // An empty list clears the model, shows no data found and closes the
                            // screen.
                            jobCardOrderModel = null
                            CommonUtils.showToast(this, getString(R.string.no_data_found))
                            finish()
                        }
                    }
                }
            }
        })

        // Passing this activity as the owner ties the bike observer to the same lifecycle as the
        // other observers.
        getBikeViewModelObserve(this)

        // Each download observer below follows one pattern: hide the loader, clear the busy flag,
        // then save a ResponseBody as a PDF or show an error toast. Only the savePdfFile code
        // differs. This one saves the bike bill as code 4.
        bikeViewModel.getDownloadBikeBillStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(4, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Car bill, code 1, saved in bills and named from brand, model and registration.
        orderViewModel.getDownloadBillStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(1, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Surveyor bill, code 6, also saved in the bills folder.
        orderViewModel.getDownloadSurveyorBillStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(6, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Job card, code 2, saved in the jobcards folder.
        orderViewModel.getDownloadJobCardStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(2, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Car estimate, code 3. savePdfFile has no branch for 3, so it takes the final else and
        // writes estimates/Estimate_brand_model_registration.pdf.
        orderViewModel.getDownloadEstimateStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(3, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Surveyor estimate, code 5, saved in the estimates folder.
        orderViewModel.getDownloadSurveyorEstimateStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(5, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

        // Spares bill, code 7, named after spareOrderId instead of the car.
        sparesViewModel.getDownloadBillStatus().observe(this, EventObserver {
            showLoader(false)
            isDownloadInProgress = false
            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is ResponseBody) {
                        savePdfFile(7, data)
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                    }
                }
            }
        })

    }


    /**
     * Bike details must be an OrderBikeListResponseModel with a non-empty bikeOrders list. A null
     * list, wrong data or failure shows an error and closes the screen. Bike orders always get the
     * cyvirel stamp.
     */
    private fun getBikeViewModelObserve(owner: LifecycleOwner) {
        bikeViewModel.getOrderDetailsLiveData().observe(owner, EventObserver {
            showLoader(false)
            when (it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, it.errorMessage)
                    finish()
                }
                is ResultState.Success -> {
                    val data = it.data
                    if (data != null && data is OrderBikeListResponseModel) {
                        val list = data.bikeOrders
                        if (list != null) {
                            if (list.isEmpty()) {
                                CommonUtils.showToast(this, getString(R.string.no_data_found))
                                finish()
                            } else {
                                // bikeOrder is set before the tabs are built, because the order
                                // menu sheet and the bike bill file name both read it.
                                bikeOrder = list[0]
                                ivBadgeStamp.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.cyvirel_stamp))
                                setBikeFragmentInViewPager(list[0])
                            }
                        } else {
                            CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                            finish()
                        }
                    } else {
                        CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
                        finish()
                    }
                }
            }
        })
    }

    // type: 1 bill, 2 job card, 4 bike bill, 5 surveyor estimate, 6 surveyor bill, 7 spares bill, otherwise estimate
    private fun savePdfFile(type: Int, data: Any?) {
        var pdfFile: File

        // Each name part falls back to an empty string. Brand X, model Y and registration Z give
        // bills/Bill_X_Y_Z.pdf, and a missing model gives Bill_X__Z.pdf. The same order always
        // maps to the same name, so a new download replaces the earlier file.
        if (type == 1) {
            var destinationDirectory = File(filesDir, "bills")
            pdfFile = File(destinationDirectory,
                "Bill_${jobCardOrderModel?.car?.carTbl?.brand?.name ?: ""}_${jobCardOrderModel?.car?.carTbl?.model?.name ?: ""}_${jobCardOrderModel?.car?.registrationNo ?: ""}.pdf")
        } else if (type == 2) {
            var destinationDirectory = File(filesDir, "jobcards")
            pdfFile = File(destinationDirectory,
                "JobCard_${jobCardOrderModel?.car?.carTbl?.brand?.name ?: ""}_${jobCardOrderModel?.car?.carTbl?.model?.name ?: ""}_${jobCardOrderModel?.car?.registrationNo ?: ""}.pdf")
        } else if (type == 4) {
            var destinationDirectory = File(filesDir, "bills")
            pdfFile = File(destinationDirectory,
                "Bike_Bill_${bikeOrder?.bikeInfo?.brandName ?: ""}_${bikeOrder?.bikeInfo?.name ?: ""}_${bikeOrder?.bikeInfo?.registrationNo ?: ""}.pdf")
        } else if (type == 6) {
            var destinationDirectory = File(filesDir, "bills")
            pdfFile = File(destinationDirectory,
                "Surveyor_Bill_${jobCardOrderModel?.car?.carTbl?.brand?.name ?: ""}_${jobCardOrderModel?.car?.carTbl?.model?.name ?: ""}_${jobCardOrderModel?.car?.registrationNo ?: ""}.pdf")
        } else if (type == 5) {
            var destinationDirectory = File(filesDir, "estimates")
            pdfFile = File(destinationDirectory,
                "Surveyor_Estimate_${jobCardOrderModel?.car?.carTbl?.brand?.name ?: ""}_${jobCardOrderModel?.car?.carTbl?.model?.name ?: ""}_${jobCardOrderModel?.car?.registrationNo ?: ""}.pdf")
        } else if (type == 7) {
            var destinationDirectory = File(filesDir, "bills")
            pdfFile = File(destinationDirectory,
                "Spares_Bill_${spareOrderId ?: ""}.pdf")
        } else {
            var destinationDirectory = File(filesDir, "estimates")
            pdfFile = File(destinationDirectory,
                "Estimate_${jobCardOrderModel?.car?.carTbl?.brand?.name ?: ""}_${jobCardOrderModel?.car?.carTbl?.model?.name ?: ""}_${jobCardOrderModel?.car?.registrationNo ?: ""}.pdf")
        }

        // Creates the bills, jobcards or estimates folder under filesDir on first use.
        // FileOutputStream cannot create a file inside a folder that does not exist.
        if (!pdfFile.parentFile.exists()) {
            pdfFile.parentFile.mkdirs()
        }

        // An earlier PDF with the same name is removed, so the file holds only the latest
        // download.
        if (pdfFile.exists()) {
            pdfFile.delete()
        }

        // The cast holds because every observer checks that the data is a ResponseBody before
        // calling.
        val inputStream: InputStream = (data as ResponseBody).byteStream()
        val fos = FileOutputStream(pdfFile)
        try {
            val len = 4096
            var count = 0
            val buffer = ByteArray(len)
            // Copies in 4096-byte chunks. read returns the number of bytes read, or -1 at the end.
            // A 10000-byte body is written as 4096, 4096 and then 1808 bytes.
            while (inputStream.read(buffer).also { count = it } != -1) {
                fos.write(buffer, 0, count)
            }
            fos.flush()
        } catch (ioe: Exception) {
            // A failed copy shows an error and returns before any viewer is started. The finally
            // block still closes both streams.
            CommonUtils.showToast(this, getString(R.string.sorry_error_occurred))
            return
        } finally {
            // Each close has its own try, so a failing close does not skip the other one.
            try { inputStream.close() } catch (e: Exception) { }
            try { fos.close() } catch (e: Exception) { }
        }

        try {
            // The PDF is handed to whatever app handles application/pdf.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                FileProvider.getUriForFile(this, this.packageName + ".provider", pdfFile), "application/pdf")
            // The read grant lets the viewer open the content URI. getUriForFile needs a
            // FileProvider declared with the package name plus .provider as its authority, with
            // paths that cover these folders. If it throws, or no viewer exists, the catch shows
            // the can't-open toast.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            CommonUtils.showToast(this, getString(R.string.cant_open_pdf_file))
        }
    }

    /**
     * Tab order for orderType 103: detail, inventory, files, job card, estimate, surveyor bill,
     * customer bill, spares, payment, which is positions 0 to 8. For any other type: detail,
     * inventory, job card, estimate, spares, payment, which is 0 to 5. The fixed positions used
     * below (estimate 4 or 3, payment 8 or 5) rely on this order and on every FragmentFactory call
     * returning a fragment. If a tab is added, removed or skipped, those positions point at the
     * wrong page. The history tab therefore comes last, after payment.
     */
    private fun setFragmentInViewPager(orderModel: OrderModel) {
        // Header lines: brand and model, then status and order id. A missing part shows as an
        // empty string.
        tvCarBrandName.text = getString(
            R.string.two_string_placeholder,
            orderModel.car?.carTbl?.brand?.name ?: "",
            orderModel.car?.carTbl?.model?.name ?: "")
        tvOrderStatusId.text = getString(
            R.string.two_string_placeholder,
            orderModel.status?.status ?: "",
            orderModel.orderId ?: "")
        // The plus chip is only ever made visible here, never hidden again.
        if (orderModel.isSubscription == "1") plusChipIcon.visibility = View.VISIBLE
        // A new adapter replaces any earlier one each time the details load.
        orderDetailsPagerAdapter = OrderDetailsPagerAdapter(supportFragmentManager)

        // Type 103 uses the insurance detail fragment; every other type uses the regular one.
        val contractInsurance = jobCardOrderModel?.orderType ?: 0
        if (contractInsurance == 103) {
            //Order Detail For Insurance
            val orderDetailsFragmentBundle = Bundle()
            orderDetailsFragmentBundle.putParcelable("order_model", orderModel)
            val fragment = FragmentFactory.fragment("ORDER_DETAILS_INSURANCE_FRAGMENT", orderDetailsFragmentBundle)
            if (fragment != null) {
                orderDetailsPagerAdapter.addFragment(fragment, AppENUM.OrderDetailPage.ORDER_DETAIL)
            }
        } else {
            //Order Detail For Regular
            val orderDetailsFragmentBundle = Bundle()
            orderDetailsFragmentBundle.putParcelable("order_model", orderModel)
            val fragment = FragmentFactory.fragment("ORDER_DETAILS", orderDetailsFragmentBundle)
            if (fragment != null) {
                orderDetailsPagerAdapter.addFragment(fragment, AppENUM.OrderDetailPage.ORDER_DETAIL)
            }
        }

        //Inventory
        val orderInventoryFragmentBundle = Bundle()
        orderInventoryFragmentBundle.putParcelable("order_model", orderModel)
        val inventoryFragment = FragmentFactory.fragment("ORDER_INVENTORY", orderInventoryFragmentBundle)
        if (inventoryFragment != null) {
            orderDetailsPagerAdapter.addFragment(inventoryFragment, AppENUM.OrderDetailPage.ORDER_INVENTORY)
        }

        //Files
        val contractFiles = jobCardOrderModel?.orderType ?: 0
        // The files tab exists only for type 103 and sits at position 2. That places job card and
        // estimate one position later than in the regular order.
        if (contractFiles == 103) {
            val orderDetailsFragmentBundle = Bundle()
            orderDetailsFragmentBundle.putParcelable("order_model", orderModel)
            val fragment = FragmentFactory.fragment("ORDER_FILES", orderDetailsFragmentBundle)
            if (fragment != null) {
                orderDetailsPagerAdapter.addFragment(fragment, AppENUM.OrderDetailPage.ORDER_FILES)
            }
        }


        //Job card
        val jobCardFragmentBundle = Bundle()
        jobCardFragmentBundle.putParcelable("order_model", orderModel)
        val jobCardFragment = FragmentFactory.fragment("ORDER_JOB_CARD", jobCardFragmentBundle)
        if (jobCardFragment != null) {
            orderDetailsPagerAdapter.addFragment(jobCardFragment, AppENUM.OrderDetailPage.ORDER_JOB_CARD)
        }

        //Estimate
        val orderEstimateFragmentBundle = Bundle()
        orderEstimateFragmentBundle.putParcelable("order_model", orderModel)
        val estimateFragment = FragmentFactory.fragment("ORDER_ESTIMATE", orderEstimateFragmentBundle)
        if (estimateFragment != null) {
            orderDetailsPagerAdapter.addFragment(estimateFragment, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
        }

        // This check reads orderModel, while the ones above read jobCardOrderModel. The caller
        // passes the same object, so both give the same answer.
        if ((orderModel.orderType?:-1) == 103) {

            val orderesitmateSurveyorBillFragmentBundle = Bundle()
            orderesitmateSurveyorBillFragmentBundle.putParcelable("order_model", orderModel)
            val orderesitmateSurveyorBillFragment = FragmentFactory.fragment("ORDER_SURVEYOR_BILL", orderesitmateSurveyorBillFragmentBundle)
            if (orderesitmateSurveyorBillFragment != null) {
                orderDetailsPagerAdapter.addFragment(orderesitmateSurveyorBillFragment, AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL)
            }

            val orderesitmateCustomerBillFragmentBundle = Bundle()
            orderesitmateCustomerBillFragmentBundle.putParcelable("order_model", orderModel)
            val orderesitmateCustomerBillFragment = FragmentFactory.fragment("ORDER_CUSTOMER_BILL", orderesitmateCustomerBillFragmentBundle)
            if (orderesitmateCustomerBillFragment != null) {
                orderDetailsPagerAdapter.addFragment(orderesitmateCustomerBillFragment, AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL)
            }

        }


        //Spares and Parts Order
        val ordersPartsFragmentBundle = Bundle()
        // The spares tab gets the screen's orderId and the car id rather than the whole model. A
        // null frozen flag becomes false.
        ordersPartsFragmentBundle.putString("order_id", orderId)
        ordersPartsFragmentBundle.putString("car_id", orderModel.carId ?: "")
        ordersPartsFragmentBundle.putBoolean("is_frozen", orderModel.isSpareOrderFrozen ?: false)
        val partsFragment = FragmentFactory.fragment("SPARES_FRAGMENT", ordersPartsFragmentBundle)
        if (partsFragment != null) {
            orderDetailsPagerAdapter.addFragment(partsFragment, AppENUM.OrderDetailPage.SPARES)
        }

        //Payments
        val orderPaymentFragmentBundle = Bundle()
        orderPaymentFragmentBundle.putString("order_id", orderId)
        orderPaymentFragmentBundle.putParcelable("order_model", orderModel)
        val orderPaymentFragment = FragmentFactory.fragment("ORDER_PAYMENT", orderPaymentFragmentBundle)
        if (orderPaymentFragment != null) {
            orderDetailsPagerAdapter.addFragment(orderPaymentFragment, AppENUM.OrderDetailPage.ORDER_PAYMENT)
        }

        //History, last so the fixed positions above stay right
        val orderHistoryFragment = FragmentFactory.fragment("ORDER_HISTORY", Bundle().apply { putString("order_id", orderId) })
        if (orderHistoryFragment != null) {
            orderDetailsPagerAdapter.addFragment(orderHistoryFragment, AppENUM.OrderDetailPage.ORDER_HISTORY)
        }

        // setupWithViewPager creates one tab per adapter page, so tabCount below equals the number
        // of fragments added.
        orderViewPager.adapter = orderDetailsPagerAdapter
        orderDetailTabs.setupWithViewPager(orderViewPager)
        // Keeps every tab's fragment alive instead of recreating it on swipe. With 10 insurance
        // tabs the limit is 9, with 7 regular tabs it is 6.
        orderViewPager.offscreenPageLimit = orderDetailTabs.tabCount-1

        //If Notification is received
        if(fromNotification){
            // Both cases go to the payment tab: position 8 in the insurance order and 5 in the
            // regular one.
            if (jobCardOrderModel?.orderType ?: -1 == 103) {
                orderViewPager.setCurrentItem(8, true)
            } else {
                orderViewPager.setCurrentItem(5, true)
            }
        }
        //pager positions from order details

        if(intent.getBooleanExtra("open_estimate", false)){
            // If open_payment is set as well, its block runs afterwards and wins, so the pager
            // ends on payment.
            if (jobCardOrderModel?.orderType ?: -1 == 103) {
                orderViewPager.setCurrentItem(4, true)
            } else {
                orderViewPager.setCurrentItem(3, true)
            }
        }

        if(intent.getBooleanExtra("open_payment", false)){
            if (jobCardOrderModel?.orderType ?: -1 == 103) {
                orderViewPager.setCurrentItem(8, true)
            } else {
                orderViewPager.setCurrentItem(5, true)
            }
        }
    }

    /**
     * Builds the bike tab set: detail, inventory, job card, estimate and payment, at positions 0
     * to 4. There are no files, bill, spares or history tabs. Unlike the car version, it never
     * jumps to a tab for fromNotification or the open_ extras.
     */
    private fun setBikeFragmentInViewPager(orderModel: OrderBikeListItemModel) {
        tvCarBrandName.text = getString(
            R.string.two_string_placeholder,
            orderModel.bikeInfo?.brandName ?: "",
            orderModel.bikeInfo?.name ?: "")
        // Bike status is a plain string here, not the car model's nested status object.
        tvOrderStatusId.text = getString(
            R.string.two_string_placeholder,
            orderModel.status ?: "",
            orderModel.orderId ?: "")

        orderDetailsPagerAdapter = OrderDetailsPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        bundle.putParcelable("order_model", orderModel)
        val fragment = FragmentFactory.fragment("BIKE_ORDER_DETAILS", bundle)
        if (fragment != null) {
            orderDetailsPagerAdapter.addFragment(fragment, AppENUM.OrderDetailPage.ORDER_DETAIL)
        }

        val inventoryBundle = Bundle()
        inventoryBundle.putParcelable("order_model", orderModel)
        val inventoryFragment = FragmentFactory.fragment("BIKE_ORDER_INVENTORY", inventoryBundle)
        if (inventoryFragment != null) {
            orderDetailsPagerAdapter.addFragment(inventoryFragment, AppENUM.OrderDetailPage.ORDER_INVENTORY)
        }

        val jobCardBundle = Bundle()
        jobCardBundle.putParcelable("order_model", orderModel)
        val jobCardFragment = FragmentFactory.fragment("BIKE_ORDER_JOB_CARD", jobCardBundle)
        if (jobCardFragment != null) {
            orderDetailsPagerAdapter.addFragment(jobCardFragment, AppENUM.OrderDetailPage.ORDER_JOB_CARD)
        }

        val estimateBundle = Bundle()
        estimateBundle.putParcelable("order_model", orderModel)
        val estimateFragment = FragmentFactory.fragment("BIKE_ORDER_ESTIMATE", estimateBundle)
        if (estimateFragment != null) {
            orderDetailsPagerAdapter.addFragment(estimateFragment, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
        }

        val paymentsBundle = Bundle()
        paymentsBundle.putString("order_id", orderId)
        paymentsBundle.putParcelable("order_model", orderModel)
        val paymentFragment = FragmentFactory.fragment("BIKE_ORDER_PAYMENT", paymentsBundle)
        if (paymentFragment != null) {
            orderDetailsPagerAdapter.addFragment(
                paymentFragment,
                AppENUM.OrderDetailPage.ORDER_PAYMENT
            )
        }

        orderViewPager.adapter = orderDetailsPagerAdapter
        orderDetailTabs.setupWithViewPager(orderViewPager)
        // With all five fragments added, the limit is 4.
        orderViewPager.offscreenPageLimit = orderDetailTabs.tabCount-1
    }


    override fun onClick(v: View) {
        when (v.id) {
            moreOptions.id -> {
                // On the estimate tab, moreOptions opens the GST/IGST screen through an event. On
                // any other tab it shows the bill menu, whose clicks go to onMenuItemClick.
                if(currentPage == AppENUM.OrderDetailPage.ORDER_ESTIMATE){
                    EventBus.getDefault().post(OpenIgstGstFragmentEvent())
                }else {
                    val menu = PopupMenu(this, v)
                    menu.menuInflater.inflate(R.menu.menu_generate_bill, menu.menu)
                    menu.setOnMenuItemClickListener(this)
                    menu.show()
                }
            }
            // Opens the ORDER_MENU bottom sheet with the loaded model, the current tab position
            // and the bike flag. While the model is still null, the tap does nothing.
            menuItem.id -> {
                if (isBikeOrder){
                    bikeOrder?.let {
                        val orderMenuFragmentBundle = Bundle()
                        orderMenuFragmentBundle.putParcelable("order_model", it)
                        orderMenuFragmentBundle.putInt("position", orderViewPager.currentItem)
                        orderMenuFragmentBundle.putBoolean("is_bike", isBikeOrder)
                        val orderMenuSheet = FragmentFactory.fragmentBottomSheet("ORDER_MENU", orderMenuFragmentBundle)
                        if (orderMenuSheet != null) {
                            orderMenuSheet.show(supportFragmentManager, orderMenuSheet::class.java.name)
                        }
                    }
                }else{
                    jobCardOrderModel?.let {
                        val orderMenuFragmentBundle = Bundle()
                        orderMenuFragmentBundle.putParcelable("order_model", it)
                        orderMenuFragmentBundle.putInt("position", orderViewPager.currentItem)
                        orderMenuFragmentBundle.putBoolean("is_bike", isBikeOrder)
                        val orderMenuSheet = FragmentFactory.fragmentBottomSheet("ORDER_MENU", orderMenuFragmentBundle)
                        if (orderMenuSheet != null) {
                            orderMenuSheet.show(supportFragmentManager, orderMenuSheet::class.java.name)
                        }
                    }
                }
            }
            btnOne.id -> {
                // add payment, update, ...
                // each order type has its own completed status, which blocks changes
                val contractType = jobCardOrderModel?.orderType ?: -1
                // Worked example: type 103 with statusId 1400 stops here with a toast. Type 101
                // stops at 90 and type 100 at 180. Any other type, including the -1 used for bike
                // orders, has no check and always posts the event.
                if (contractType == 103) {
                    if (jobCardOrderModel?.statusId ?: -1 == 1400) {
                        CommonUtils.showToast(
                            this,
                            getString(R.string.cannot_modify_completed_order)
                        )
                        return
                    }
                } else if (contractType == 101) {
                    if (jobCardOrderModel?.statusId ?: -1 == 90) {
                        CommonUtils.showToast(
                            this,
                            getString(R.string.cannot_modify_completed_order)
                        )
                        return
                    }
                } else if (contractType == 100) {
                    if (jobCardOrderModel?.statusId ?: -1 == 180) {
                        CommonUtils.showToast(
                            this,
                            getString(R.string.cannot_modify_completed_order)
                        )
                        return
                    }
                }

                // The activity only posts the event and takes no action on the press itself.
                EventBus.getDefault().post(ButtonOnePressedEvent())
            }
            btnTwo.id -> {
                // mark complete, duplicate, ...
                val contractType = jobCardOrderModel?.orderType ?: -1
                if (contractType == 103) {
                    if (jobCardOrderModel?.statusId ?: -1 == 1400) {
                        CommonUtils.showToast(
                            this,
                            getString(R.string.cannot_modify_completed_order)
                        )
                        return
                    }
                } else if (contractType == 101) {
                    if (jobCardOrderModel?.statusId ?: -1 == 90) {
                        // For type 101, the completed status still lets btnTwo through at position
                        // 0, the detail tab in every tab order. Example: statusId 90 on tab 0
                        // posts the event, while on tab 3 it shows the toast and returns.
                        if (orderViewPager.currentItem != 0) {
                            CommonUtils.showToast(
                                this,
                                getString(R.string.cannot_modify_completed_order)
                            )
                            return
                        }
                    }
                } else if (contractType == 100) {
                    if (jobCardOrderModel?.statusId ?: -1 == 180) {
                        CommonUtils.showToast(
                            this,
                            getString(R.string.cannot_modify_completed_order)
                        )
                        return
                    }
                }

                EventBus.getDefault().post(ButtonTwoPressedEvent())
            }
        }
    }

    /**
     * Always returns true, marking the click as handled. Only menu_spare_bill does anything, and
     * it only posts an event; no download starts here.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.menu_spare_bill -> {
                    EventBus.getDefault().post(DownloadSparesBillEvent())
                }
            }
        }

        return true
    }

    /**
     * The result reaches the job card observer, which saves it with code 2.
     */
    private fun downloadJobCard(orderId: String) {
        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        showLoader(true)
        orderViewModel.downloadJobCard(map)
    }

    private fun downloadBill(orderId: String) {
        // Bike bills need only the id. Car bills send estimate_flag 0 and is_pdf 1.
        if (isBikeOrder){
            showLoader(true)
            bikeViewModel.downloadBikeBill(orderId)
        }else{
            val map = HashMap<String, Any>()
            map["order_id"] = orderId
            map["estimate_flag"] = 0
            map["is_pdf"] = 1
            showLoader(true)
            // The order menu shows this row as the proforma estimate for a garage order without GST
            if (jobCardOrderModel?.orderOf.equals("Garage", true) && jobCardOrderModel?.garageGstStatus?.equals("1") == false) {
                // Runs when orderOf is Garage and garageGstStatus is non-null and not "1". A null
                // status makes the comparison null == false, which is false, so it falls to
                // downloadBill.
                orderViewModel.downloadProformaBill(map)
            } else {
                orderViewModel.downloadBill(map)
            }
        }
    }

    private fun downloadEstimatePDF(orderId: String) {
        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        // estimate_flag 1 is what separates this request from the bill request in downloadBill.
        map["estimate_flag"] = 1
        map["is_pdf"] = 1
        showLoader(true)
        orderViewModel.downloadEstimate(map)
    }

    private fun downloadSurveyorEstimateOrBill(orderId: String, estimateFlag: Int) {
        val map = HashMap<String, Any>()
        map["order_id"] = orderId
        // The flag is sent in the map and also picks the call: 1 for the surveyor estimate and 0
        // for the surveyor bill, matching DownloadEvent types 4 and 5.
        map["estimate_flag"] = estimateFlag
        map["is_pdf"] = 1
        showLoader(true)
        if (estimateFlag == 1) {
            orderViewModel.downloadSurveyorEstimate(map)
        } else {
            orderViewModel.downloadSurveyorBill(map)
        }
    }

    private fun downloadSparesBill(skuOrderId: String) {
        // spareOrderId was set from the same id just before this call, so the saved file name
        // matches the requested order.
        showLoader(true)
        sparesViewModel.downloadBill(false, skuOrderId)
    }

}
