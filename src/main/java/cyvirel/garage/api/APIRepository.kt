/*
 * Declares the contract for the app's remote calls: login and OTP, call logs, leads, orders and
 * estimates, settlements, dashboard, bill downloads, spare-part ordering, car and insurance
 * lookups, file uploads, inventory and drivers. Apart from getSharedPreferences, every method
 * returns a kotlinx Deferred of a Retrofit Response, so a caller starts the call, awaits it inside
 * a coroutine and checks the Response before reading its body. Most bodies are typed payloads
 * inside ServerResponse, while the downloads and uploadFiles hand back a raw ResponseBody. Loose
 * filters travel as HashMap arguments, and richer payloads as request classes.
 */
package cyvirel.garage.api

import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.CarSpecsList
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.api.createorder.DiscountCouponObj
import cyvirel.garage.api.createorder.Lead
import cyvirel.garage.api.createorder.LeadModel
import cyvirel.garage.api.createorder.LeadSource
import cyvirel.garage.api.createorder.OrderLeadListModel
import cyvirel.garage.api.createorder.SaveUserAndCar
import cyvirel.garage.api.request.AssignDriverRequest
import cyvirel.garage.api.request.BulkApproveSettlementRequest
import cyvirel.garage.api.request.EstimateItemsAddedDeletedRequest
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.SaveJobCardRequest
import cyvirel.garage.api.request.spares.CreatePartRequest
import cyvirel.garage.api.request.spares.OrderStatusChangeRequest
import cyvirel.garage.api.request.spares.PlaceOrUpdateSkuCarWiseOrder
import cyvirel.garage.api.response.BusinessMetricsModel
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.api.response.FileListResponse
import cyvirel.garage.api.response.GarageDriverModel
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.api.response.Inventory
import cyvirel.garage.api.response.JobCardWrapperModel
import cyvirel.garage.api.response.LeadListResponseModel
import cyvirel.garage.api.response.OrderEstimateResponseModel
import cyvirel.garage.api.response.OrderHistoryModel
import cyvirel.garage.api.response.OrderListResponseModel
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.api.response.PackageDetailsModel
import cyvirel.garage.api.response.PaymentDataModel
import cyvirel.garage.api.response.PostInventoryResponse
import cyvirel.garage.api.response.ServicePartModel
import cyvirel.garage.api.response.otp.LoginMobileResponse
import cyvirel.garage.api.response.otp.OtpResponse
import cyvirel.garage.api.response.spares.BulkBasedSkuOrdersListResponseModel
import cyvirel.garage.api.response.spares.CarBasedSkuOrdersListResponseModel
import cyvirel.garage.api.response.spares.SKUBrandListingModel
import cyvirel.garage.api.response.spares.SKULowestPriceModel
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.api.response.spares.SearchedSkuResponseModel
import cyvirel.garage.api.response.spares.SkuOrderDetailsResponseModel
import cyvirel.garage.api.response.spares.SkuOrdersForCarOrderResponseModel
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.api.settlements.SettlementsListResponse
import cyvirel.garage.database.CallLogsRecordEntity
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.utils.AppStorePreferences

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Default values declared here bind every implementation, because Kotlin forbids an overriding
 * function from declaring its own defaults, so changing one changes what every caller that omits
 * that argument sends.
 */
interface APIRepository {

    /**
     * Takes only the mobile number, and the types do not link it to otpVerify, so the order of the
     * two calls is up to the caller.
     */
    fun loginWithMobile(mobile: String): Deferred<Response<ServerResponse<LoginMobileResponse>>>
    /**
     * The map is HashMap<String, Any>, so a misspelled key or a wrong value type is not caught by
     * the compiler.
     */
    fun otpVerify(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OtpResponse>>>

    /** CALL LOGS APIs**/
    fun sendCallLogs(garageId: String, params: List<CallLogsRecordEntity>): Deferred<Response<ServerResponse<Any>>>

    /**
     *  SHARED PREFERENCE
     */
    fun getSharedPreferences(): AppStorePreferences/* LEADS APIs **/
    /**
     * Keyed by mobile number alone, unlike getLeadList, and returns one OrderLeadListModel rather
     * than a list.
     */
    fun getOrderLedDerail(mobile: String): Deferred<Response<ServerResponse<OrderLeadListModel>>>

    /**
     * getLeadList and getLeadCount take the same workshopId and map, so one filter map can be
     * built once and passed to both to keep a list and its count in step.
     */
    fun getLeadList(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<LeadListResponseModel>>>
    fun getLeadCount(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>>
    /**
     * Returns a bare List of LeadModel with no paging wrapper, and the interface places no range
     * on flag or version.
     */
    fun getLeadSearch(mobile: String, flag: String, version: Int): Deferred<Response<ServerResponse<List<LeadModel>>>>


    fun getLeadSourceList(): Deferred<Response<ServerResponse<List<LeadSource>>>>

    fun addNewLead(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Lead>>>
    /**
     * Map values here are typed Any?, so entries may hold null, and getPartDetailInsurance has the
     * same shape and result, so callers can switch between them without changing how they read the
     * WorkDone list.
     */
    fun getPartDetail(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<WorkDone>>>>
    fun getPartDetailInsurance(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * ORDER APIs
     */
    fun getOrderList(orderOf: String, workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderListResponseModel>>>
    /**
     * Needs orderOf as well as workshopId, matching getOrderList, so the count call takes the same
     * three arguments as the list it counts.
     */
    fun getOrderCount(orderOf: String, workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>>
    fun getOrderDetails(param: HashMap<String, Any>): Deferred<Response<ServerResponse<List<OrderModel>>>>
    /**
     * getOrderEstimate and calculateEstimate both yield OrderEstimateResponseModel, so a
     * recalculated estimate can be shown by the same code that shows a fetched one.
     */
    fun getOrderEstimate(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>
    fun saveOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>>
    fun updateTaxTypeOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun updateOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    /**
     * Takes the same SaveEstimateRequest as updateOrderEstimate, so one built request fits either,
     * and both return an untyped ServerResponse<Any>.
     */
    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>
    /**
     * Takes only the items added and deleted, yet returns a full OrderEstimateResponseModel.
     */
    fun calculateEstimate(params: EstimateItemsAddedDeletedRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>
    fun updateOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>
    /**
     * orderId defaults to the empty string, so getOrderHistoryList() compiles with no argument.
     */
    fun getOrderHistoryList(orderId: String = ""): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>
    fun saveUserAndCar(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SaveUserAndCar>>>

    /**
     * SETTLEMENT APIs
     */
    fun getSettlement(param: HashMap<String, Any>): Deferred<Response<ServerResponse<SettlementsListResponse>>>
    /**
     * approveSettlement and escalateSettlement have identical signatures, so passing a map to the
     * wrong one still compiles, while bulkApproveSettlements takes a typed request.
     */
    fun approveSettlement(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun escalateSettlement(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun bulkApproveSettlements(workshopId: String, bulkApproveSettlementRequest: BulkApproveSettlementRequest): Deferred<Response<ServerResponse<Any>>>

    /**
     * DASHBOARD APIs
     */
    fun getBusinessMetricsDetail(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<BusinessMetricsModel>>>
    fun getDashBoard(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponse>>>

    /**
     *  DOWNLOADS APIs
     */
    fun downloadGarageBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    /**
     * Like every download here, returns Response<ResponseBody> with no ServerResponse wrapper, and
     * Retrofit leaves body() null when the response is not successful.
     */
    fun downloadBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun downloadProformaBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun downloadSurveyorBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun downloadCommissionBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun downloadJobCard(params: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun downloadEstimate(params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     *  SPARES APIs
     */
    fun getAllCarVariants(): Deferred<Response<ServerResponse<List<CarVariant>>>>


    fun searchCarBasedAvailableSkus(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SearchedSkuResponseModel>>>
    fun searchSpareCategories(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SearchedSkuModel>>>>
    fun fetchSKUBrandsAndParts(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SKUBrandListingModel>>>>
    fun getLowestPriceForSKU(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SKULowestPriceModel>>>
    /**
     * placeSkuOrder, updateSkuOrder and placeSingleItemSkuOrder all take
     * PlaceOrUpdateSkuCarWiseOrder, and only the single-item call also needs a uuid.
     */
    fun placeSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>>
    fun getAllCarBasedSkuOrders(params: HashMap<String, Any>): Deferred<Response<ServerResponse<CarBasedSkuOrdersListResponseModel>>>
    fun getAllBulkBasedSkuOrders(params: HashMap<String, Any>): Deferred<Response<ServerResponse<BulkBasedSkuOrdersListResponseModel>>>
    /**
     * Car-based bills are keyed by orderId and bulk bills by bulkSkuOrderId, and both come back as
     * raw bytes.
     */
    fun downloadCarBasedOrderSparesBill(orderId: String): Deferred<Response<ResponseBody>>
    fun downloadBulkBasedOrderSparesBill(bulkSkuOrderId: String): Deferred<Response<ResponseBody>>
    /**
     * Keyed by the car order, while the next two are keyed by a SKU order id and return the same
     * SkuOrderDetailsResponseModel for car-based and bulk orders.
     */
    fun getSkuOrdersForCarOrder(carOrderId: String): Deferred<Response<ServerResponse<SkuOrdersForCarOrderResponseModel>>>
    fun getAllPartsForCarBasedSkuOrder(skuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>>
    fun getAllPartsForBulkBasedSkuOrder(bulkSkuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>>
    fun updateSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>>
    fun placeSingleItemSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder,uuid:String): Deferred<Response<ServerResponse<Any>>>
    /**
     * uuid has a default but precedes the required orderStatusChangeRequest, so the default
     * applies only when the request is passed by name, as in cancelPart(orderStatusChangeRequest =
     * r), and markPartReceived has the same shape.
     */
    fun cancelPart(uuid:String = "", orderStatusChangeRequest: OrderStatusChangeRequest): Deferred<Response<ServerResponse<Any>>>
    fun markPartReceived(uuid: String = "", orderStatusChangeRequest: OrderStatusChangeRequest): Deferred<Response<ServerResponse<Any>>>
    /**
     * Returns a SearchedSkuModel, the type searchSpareCategories lists, so a created part can be
     * handled like a search result.
     */
    fun createPart(createPartRequest: CreatePartRequest): Deferred<Response<ServerResponse<SearchedSkuModel>>>
    fun deletePart(uuid: String): Deferred<Response<ServerResponse<Any>>>

    fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>>
    fun getAllInsuranceCompanies(): Deferred<Response<ServerResponse<List<InsuranceCompany>>>>
    fun getAllInsuranceBrokers(): Deferred<Response<ServerResponse<List<InsuranceBroker>>>>
    /**
     * Callers that omit objectType send the interface default "IOBJ" and need supply only
     * companyId.
     */
    fun getAllInsuranceCompanyAddresses(companyId : String,objectType : String = "IOBJ"): Deferred<Response<ServerResponse<List<ShopAddress>>>>
    fun updateDeliveredOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun getPaymentData(orderId: String): Deferred<Response<ServerResponse<PaymentDataModel>>>
    /**
     * Values here are typed String, unlike the other maps, so numbers must be converted before
     * they are put in.
     */
    fun updatePaymentData(params: HashMap<String, String>): Deferred<Response<ServerResponse<Any>>>
    fun getInsuranceSurveyorBillItems(order_id : String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>
    fun getInsuranceCustomerBillItems(order_id: String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    fun getServicePartNames(value : String = "", orderId: String = ""):Deferred<Response<ServerResponse<ServicePartModel>>>
    /**
     * carId and dealId are nullable with a default of 0, so omitting one gives 0 and null must be
     * passed explicitly, and because packageCarId follows them with no default, skipping them
     * requires naming packageCarId.
     */
    fun searchInsurance(value : String = "", carId: Int? = 0, dealId: Int? = 0, packageCarId : String):Deferred<Response<ServerResponse<ServicePartModel>>>
    fun getFileNameList(orderId: String): Deferred<Response<ServerResponse<FileListResponse>>>
    /**
     * Text fields go in data as RequestBody values and files in the Part list, and the reply is a
     * raw ResponseBody, not a ServerResponse.
     */
    fun uploadFiles( data: HashMap<String, RequestBody>, surveyNewImagesParts: ArrayList<MultipartBody.Part>): Deferred<Response<ResponseBody>>
    fun getCarBrandsList():Deferred<Response<ServerResponse<List<String>>>>
    /**
     * getCarModelsList, getCarVariantsList and getCarFuelTypesList each take a value from the
     * level before, brand to model to variant, and each returns a List of String.
     */
    fun getCarModelsList(carBrand : String):Deferred<Response<ServerResponse<List<String>>>>
    fun getCarVariantsList(carModel : String):Deferred<Response<ServerResponse<List<String>>>>
    fun getCarFuelTypesList(carVariant : String):Deferred<Response<ServerResponse<List<String>>>>
    /**
     * Both ids default to the empty string, so a caller may pass just one of them by name.
     */
    fun getJobCardByOrderId(fleetId : String = "",orderId : String = ""):Deferred<Response<ServerResponse<JobCardWrapperModel>>>
    fun saveJobCard(params: SaveJobCardRequest):Deferred<Response<ServerResponse<Any>>>
    fun getCarUserList(id: String):Deferred<Response<ServerResponse<List<CarUser>>>>
    fun getBusinessCar(fleetId: Int):Deferred<Response<ServerResponse<List<Car>>>>
    /**
     * modelId and fuelId are nullable but have no default, so callers must pass them, even as
     * null.
     */
    fun getCouponList(modelId: Int?, fuelId: Int?, channel: String):Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>
    /**
     * All six parameters default to the empty string, so callers name only those they have, as in
     * getPackageDetails(packageId = p, carId = c).
     */
    fun getPackageDetails(packageId: String = "",carId: String = "", version: String = "",packageCarId: String = "",garageId: String = "",dealId: String = ""):Deferred<Response<ServerResponse<PackageDetailsModel>>>
    /**
     * getBusinessCar and getRetailCar both return a List of Car, one keyed by fleetId and the
     * other by regNo.
     */
    fun getRetailCar(regNo: String, withOrder: Int?):Deferred<Response<ServerResponse<List<Car>>>>
    fun getCarSpecs(carTypeId: String,flag: Int?):Deferred<Response<ServerResponse<CarSpecsList>>>
    fun addFleetCar(params: HashMap<String,Any>):Deferred<Response<ServerResponse<Car>>>
    fun deleteImages(id: String):Deferred<Response<ServerResponse<String>>>
    fun saveNewCar(newCarTypeid: HashMap<String,Any>):Deferred<Response<ServerResponse<Any>>>
    /**
     * Fields travel as RequestBody values while initialProblem and other are plain Strings, and
     * updateInventory takes the same plus a nullable id, with both returning
     * PostInventoryResponse.
     */
    fun postInventory(params: HashMap<String,RequestBody>,initialProblem: String ,other : String):Deferred<Response<ServerResponse<PostInventoryResponse>>>

    fun updateInventory(params: HashMap<String,RequestBody>,id : Int?, initialProblem: String ,other : String):Deferred<Response<ServerResponse<PostInventoryResponse>>>
    fun getInventoryDetail(orderId:String):Deferred<Response<ServerResponse<Inventory>>>

    /**
     * Takes a typed AssignDriverRequest, and getDriverList returns the GarageDriverModel entries
     * for the same workshopId.
     */
    fun assignDriver(workshopId:String, params: AssignDriverRequest):Deferred<Response<ServerResponse<Any>>>
    fun postUserActivity(params: HashMap<String, Any>) : Deferred<Response<ServerResponse<Any>>>
    fun getDriverList(workshopId:String):Deferred<Response<ServerResponse<List<GarageDriverModel>>>>

    fun sendToCR(params: HashMap<String, Any>) : Deferred<Response<ServerResponse<Any>>>

   fun markOrderComplete(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

}
