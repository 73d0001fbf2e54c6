package cyvirel.garage.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cyvirel.garage.api.APIRepository
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event

// LiveData holders for the order requests; the application and repository go to the base model.
class OrderViewModel(app: Application, apiRepo: APIRepository) : BaseViewModel(app, apiRepo) {
    /**
     * Each holder is lateinit with no assignment here, so reading one before it has been assigned
     * throws UninitializedPropertyAccessException; assignment must come before anything observes
     * or posts to it. Results are wrapped in Event rather than posted as bare ResultState.
     */
    private lateinit var orderHistoryListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateTaxTypeLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var serviceListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var calculateEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var fileListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var fileUploadLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderEstimateUpdateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var subPartDetailInsuranceLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getInsuranceCustomerBillItemsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getInsuranceSurveyorBillItemsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Download holders follow the same lateinit rule. Estimate and bill each keep a separate
     * surveyor holder, so a plain download and a surveyor download of the same document report
     * through different holders.
     */
    private lateinit var downloadEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadSurveyorEstimateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var downloadSurveyorBillLiveData: MutableLiveData<Event<ResultState>>

}
