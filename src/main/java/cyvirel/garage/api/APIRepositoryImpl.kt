/*
 * Implements APIRepository by handing each call to the Retrofit API service and returning its
 * Deferred untouched. Nothing is awaited, retried, cached or unwrapped here; callers await the
 * Deferred and inspect the Response themselves. Apart from the null stripping and text parts the
 * class doc names, getOrderList and getOrderCount reorder their two String arguments into API's
 * order. getSharedPreferences returns the held AppStorePreferences without making any request. The
 * class keeps no other state, so one instance can serve every caller as long as API and the
 * preferences can.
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

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * APIRepository over the Retrofit service API: each call goes straight to the endpoint of the same
 * name, except that getPartDetail* drop null map values (a Retrofit QueryMap refuses them) and
 * postInventory/updateInventory send initialProblem and other as text parts.
 */
class APIRepositoryImpl constructor(
        private val api: API,
        private val sharePref: AppStorePreferences
) : APIRepository {

    /**
     * Returns the service's Deferred as is. Checking Response.isSuccessful and reading
     * ServerResponse is the caller's job.
     */
    override fun loginWithMobile(mobile: String): Deferred<Response<ServerResponse<LoginMobileResponse>>> {
        return api.loginWithMobile(mobile)
    }

    /**
     * Passes the same HashMap instance without copying, unlike the inventory calls, which copy
     * before adding parts.
     */
    override fun otpVerify(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OtpResponse>>> {
        return api.otpVerify(param)
    }

    /**
     * The entities go out as the JSON body, serialized by the converter as a list in the order
     * given.
     */
    override fun sendCallLogs(garageId: String, params: List<CallLogsRecordEntity>): Deferred<Response<ServerResponse<Any>>> {
        return api.sendCallLogs(garageId, params)
    }

    /**
     * Hands out the instance injected at construction, so every caller sees the same
     * AppStorePreferences object.
     */
    override fun getSharedPreferences(): AppStorePreferences {
        return sharePref
    }

    /**
     * The mobile string goes out unchanged as the mobile query.
     */
    override fun getOrderLedDerail(mobile: String): Deferred<Response<ServerResponse<OrderLeadListModel>>> {
        return api.getOrderLedDerail(mobile)
    }

    /**
     * List and count take the same workshopId and filter map, so the same map can be passed to
     * both.
     */
    override fun getLeadList(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<LeadListResponseModel>>> {
        return api.getLeadList(workshopId, param)
    }

    /**
     * Forwards the workshop id and map in API's order, which here matches this method's own.
     */
    override fun getLeadCount(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>> {
        return api.getLeadCount(workshopId, param)
    }

    /**
     * version stays an Int until Retrofit writes it as query text.
     */
    override fun getLeadSearch(mobile: String, flag: String, version: Int): Deferred<Response<ServerResponse<List<LeadModel>>>> {
        return api.getLeadSearch(mobile, flag, version)
    }

    /**
     * No arguments; the Deferred comes straight from the service.
     */
    override fun getLeadSourceList(): Deferred<Response<ServerResponse<List<LeadSource>>>> {
        return api.getLeadSourceList()
    }

    /**
     * The map goes through as form fields; a null value inside it would fail when Retrofit builds
     * the request.
     */
    override fun addNewLead(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Lead>>> {
        return api.addNewLead(params)
    }

    /**
     * Example: {order_id=12, car_id=null} is sent as order_id=12 alone. The caller's map is only
     * read and keeps its null entry.
     */
    override fun getPartDetail(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<WorkDone>>>> {
        return api.getPartDetail(params.withoutNullValues())
    }

    /**
     * Same null stripping as getPartDetail. A map with only null values, or an empty map, sends
     * the request with no query parameters.
     */
    override fun getPartDetailInsurance(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<WorkDone>>>> {
        return api.getPartDetailInsurance(params.withoutNullValues())
    }

    /**
     * This method takes orderOf first, while API takes workshopId first. Both are Strings, so a
     * swap here would still compile and send the workshop id as order_of.
     */
    override fun getOrderList(orderOf: String, workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderListResponseModel>>> {
        return api.getOrderList(workshopId, orderOf, param)
    }

    /**
     * Same argument swap as getOrderList; keep the two in step so the list and its count use the
     * same workshop and order_of.
     */
    override fun getOrderCount(orderOf: String, workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>> {
        return api.getOrderCount(workshopId, orderOf, param)
    }

    /**
     * The reply is a list, so the caller decides what an empty one means.
     */
    override fun getOrderDetails(param: HashMap<String, Any>): Deferred<Response<ServerResponse<List<OrderModel>>>> {
        return api.getOrderDetails(param)
    }

    override fun getOrderEstimate(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getOrderEstimate(params)
    }

    /**
     * The reply payload is an OrderModel; updateOrder below returns only Any.
     */
    override fun saveOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.saveOrder(params)
    }

    override fun updateTaxTypeOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateTaxTypeOrder(params)
    }

    override fun updateOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateOrder(params)
    }

    /**
     * Sends the estimate request to the generate-invoice path. updateOrderEstimate posts the same
     * type to the estimate path.
     */
    override fun generateIvoiceOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.generateIvoiceOrderEstimate(params)
    }

    /**
     * Returns the recalculated estimate model in the reply instead of an untyped payload.
     */
    override fun calculateEstimate(params: EstimateItemsAddedDeletedRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.calculateEstimate(params)
    }

    override fun updateOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.updateOrderEstimate(params)
    }

    /**
     * An empty orderId still sends order_id= and reaches the server.
     */
    override fun getOrderHistoryList(orderId: String): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>> {
        return api.getOrderHistoryList(orderId)
    }

    override fun saveUserAndCar(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SaveUserAndCar>>> {
        return api.saveUserAndCar(params)
    }

    /**
     * The query map goes through unchanged; this call has no workshop path segment.
     */
    override fun getSettlement(param: HashMap<String, Any>): Deferred<Response<ServerResponse<SettlementsListResponse>>> {
        return api.getSettlement(param)
    }

    /**
     * approveSettlement and escalateSettlement take identical arguments and differ only in the
     * path they post to.
     */
    override fun approveSettlement(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.approveSettlement(workshopId, param)
    }

    override fun escalateSettlement(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.escalateSettlement(workshopId, param)
    }

    /**
     * Passes the request object through as the JSON body; nothing here checks its contents.
     */
    override fun bulkApproveSettlements(workshopId: String, bulkApproveSettlementRequest: BulkApproveSettlementRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.bulkApproveSettlements(workshopId, bulkApproveSettlementRequest)
    }

    override fun getBusinessMetricsDetail(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<BusinessMetricsModel>>> {
        return api.getBusinessMetricsDetail(workshopId, param)
    }

    override fun getDashBoard(workshopId: String, param: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponse>>> {
        return api.getDashBoard(workshopId, param)
    }

    /**
     * The download calls return the raw streaming body, which the caller must read off the main
     * thread and close.
     */
    override fun downloadGarageBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadGarageBill(param)
    }

    override fun downloadBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadBill(param)
    }

    override fun downloadProformaBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadProformaBill(param)
    }

    override fun downloadSurveyorBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadSurveyorBill(param)
    }

    override fun downloadCommissionBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadCommissionBill(param)
    }

    override fun downloadJobCard(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadJobCard(params)
    }

    override fun downloadEstimate(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadEstimate(params)
    }

    /**
     * No arguments; the payload is the full variant list.
     */
    override fun getAllCarVariants(): Deferred<Response<ServerResponse<List<CarVariant>>>> {
        return api.getAllCarVariants()
    }

    /**
     * The query map passes through; the reply is a SearchedSkuResponseModel, not a list.
     */
    override fun searchCarBasedAvailableSkus(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SearchedSkuResponseModel>>> {
        return api.searchCarBasedAvailableSkus(params)
    }

    override fun searchSpareCategories(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SearchedSkuModel>>>> {
        return api.searchSpareCategories(params)
    }

    override fun fetchSKUBrandsAndParts(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SKUBrandListingModel>>>> {
        return api.fetchSKUBrandsAndParts(params)
    }

    override fun getLowestPriceForSKU(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SKULowestPriceModel>>> {
        return api.getLowestPriceForSKU(params)
    }

    /**
     * placeSkuOrder and updateSkuOrder take the same request type; the method chosen decides
     * between POST and PUT.
     */
    override fun placeSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>> {
        return api.placeSkuOrder(placeOrUpdateOrderRequest)
    }

    override fun getAllCarBasedSkuOrders(params: HashMap<String, Any>): Deferred<Response<ServerResponse<CarBasedSkuOrdersListResponseModel>>> {
        return api.getAllCarBasedSkuOrders(params)
    }

    override fun getAllBulkBasedSkuOrders(params: HashMap<String, Any>): Deferred<Response<ServerResponse<BulkBasedSkuOrdersListResponseModel>>> {
        return api.getAllBulkBasedSkuOrders(params)
    }

    /**
     * orderId becomes a path segment of the bill URL, not a query value.
     */
    override fun downloadCarBasedOrderSparesBill(orderId: String): Deferred<Response<ResponseBody>> {
        return api.downloadCarBasedOrderSparesBill(orderId)
    }

    override fun downloadBulkBasedOrderSparesBill(bulkSkuOrderId: String): Deferred<Response<ResponseBody>> {
        return api.downloadBulkBasedOrderSparesBill(bulkSkuOrderId)
    }

    /**
     * carOrderId is forwarded into API's order_id path segment.
     */
    override fun getSkuOrdersForCarOrder(carOrderId: String): Deferred<Response<ServerResponse<SkuOrdersForCarOrderResponseModel>>> {
        return api.getSkuOrdersForCarOrder(carOrderId)
    }

    override fun getAllPartsForCarBasedSkuOrder(skuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>> {
        return api.getAllPartsForCarBasedSkuOrder(skuOrderId)
    }

    override fun getAllPartsForBulkBasedSkuOrder(bulkSkuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>> {
        return api.getAllPartsForBulkBasedSkuOrder(bulkSkuOrderId)
    }

    override fun updateSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>> {
        return api.updateSkuOrder(placeOrUpdateOrderRequest)
    }

    /**
     * The (request, uuid) order matches API's declaration, so the arguments are forwarded by
     * position.
     */
    override fun placeSingleItemSkuOrder(placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder, uuid: String): Deferred<Response<ServerResponse<Any>>> {
        return api.placeSingleItemSkuOrder(placeOrUpdateOrderRequest, uuid)
    }

    /**
     * The uuid picks the item in the path; the status request goes as the JSON body.
     */
    override fun cancelPart(uuid: String, orderStatusChangeRequest: OrderStatusChangeRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.cancelPart(uuid, orderStatusChangeRequest)
    }

    /**
     * Same argument shape as cancelPart, on the receive path.
     */
    override fun markPartReceived(uuid: String, orderStatusChangeRequest: OrderStatusChangeRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.markPartReceived(uuid, orderStatusChangeRequest)
    }

    /**
     * The reply payload is the created part as a SearchedSkuModel.
     */
    override fun createPart(createPartRequest: CreatePartRequest): Deferred<Response<ServerResponse<SearchedSkuModel>>> {
        return api.createPart(createPartRequest)
    }

    override fun deletePart(uuid: String): Deferred<Response<ServerResponse<Any>>> {
        return api.deletePart(uuid)
    }

    override fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>> {
        return api.getAllCarType()
    }

    override fun getAllInsuranceCompanies(): Deferred<Response<ServerResponse<List<InsuranceCompany>>>> {
        return api.getAllInsuranceCompanies()
    }

    override fun getAllInsuranceBrokers(): Deferred<Response<ServerResponse<List<InsuranceBroker>>>> {
        return api.getAllInsuranceBrokers()
    }

    /**
     * companyId goes into the path and objectType into the query.
     */
    override fun getAllInsuranceCompanyAddresses(companyId: String, objectType: String): Deferred<Response<ServerResponse<List<ShopAddress>>>> {
        return api.getAllInsuranceCompanyAddresses(companyId, objectType)
    }

    override fun updateDeliveredOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateDeliveredOrder(params)
    }

    /**
     * The remark data is sent as query parameters on a PUT, because API declares a QueryMap there.
     */
    override fun updateRemarkOnOrderPayment(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateRemarkOnOrderPayment(params)
    }

    override fun getPaymentData(orderId: String): Deferred<Response<ServerResponse<PaymentDataModel>>> {
        return api.getPaymentData(orderId)
    }

    /**
     * Only String values are accepted, unlike the other form calls, which take Any.
     */
    override fun updatePaymentData(params: HashMap<String, String>): Deferred<Response<ServerResponse<Any>>> {
        return api.updatePaymentData(params)
    }

    /**
     * Surveyor and customer bill items take the same order_id and return the same model type.
     */
    override fun getInsuranceSurveyorBillItems(order_id: String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getInsuranceSurveyorBillItems(order_id)
    }

    override fun getInsuranceCustomerBillItems(order_id: String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getInsuranceCustomerBillItems(order_id)
    }

    override fun getServicePartNames(value: String, orderId: String): Deferred<Response<ServerResponse<ServicePartModel>>> {
        return api.getServicePartNames(value, orderId)
    }

    /**
     * A null carId or dealId is passed on, and Retrofit leaves that query out. packageCarId is
     * always sent.
     */
    override fun searchInsurance(value: String, carId: Int?, dealId: Int?, packageCarId: String): Deferred<Response<ServerResponse<ServicePartModel>>> {
        return api.searchInsurance(value, carId, dealId, packageCarId)
    }

    override fun getFileNameList(orderId: String): Deferred<Response<ServerResponse<FileListResponse>>> {
        return api.getFileNameList(orderId)
    }

    /**
     * An ArrayList is a List, so it is passed without copying; the parts go out in list order.
     */
    override fun uploadFiles(data: HashMap<String, RequestBody>, surveyNewImagesParts: ArrayList<MultipartBody.Part>): Deferred<Response<ResponseBody>> {
        return api.uploadFiles(data, surveyNewImagesParts)
    }

    /**
     * First step of the brand, model, variant and fuel lookup chain.
     */
    override fun getCarBrandsList(): Deferred<Response<ServerResponse<List<String>>>> {
        return api.getCarBrandsList()
    }

    /**
     * carBrand is the value picked from getCarBrandsList.
     */
    override fun getCarModelsList(carBrand: String): Deferred<Response<ServerResponse<List<String>>>> {
        return api.getCarModelsList(carBrand)
    }

    /**
     * carModel is the value picked from getCarModelsList.
     */
    override fun getCarVariantsList(carModel: String): Deferred<Response<ServerResponse<List<String>>>> {
        return api.getCarVariantsList(carModel)
    }

    /**
     * carVariant is the value picked from getCarVariantsList.
     */
    override fun getCarFuelTypesList(carVariant: String): Deferred<Response<ServerResponse<List<String>>>> {
        return api.getCarFuelTypesList(carVariant)
    }

    /**
     * Both ids go out as required queries, in the same order API declares them.
     */
    override fun getJobCardByOrderId(fleetId: String, orderId: String): Deferred<Response<ServerResponse<JobCardWrapperModel>>> {
        return api.getJobCardByOrderId(fleetId, orderId)
    }

    override fun saveJobCard(params: SaveJobCardRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.saveJobCard(params)
    }

    override fun getCarUserList(id: String): Deferred<Response<ServerResponse<List<CarUser>>>> {
        return api.getCarUserList(id)
    }

    /**
     * The Int fleetId becomes decimal text in the path.
     */
    override fun getBusinessCar(fleetId: Int): Deferred<Response<ServerResponse<List<Car>>>> {
        return api.getBusinessCar(fleetId)
    }

    /**
     * A null modelId or fuelId is passed through and dropped from the query.
     */
    override fun getCouponList(modelId: Int?, fuelId: Int?, channel: String): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>> {
        return api.getCouponList(modelId, fuelId, channel)
    }

    /**
     * Six positional Strings are forwarded in API's own order. A swap between any two would
     * compile but send the wrong query keys.
     */
    override fun getPackageDetails(packageId: String, carId: String, version: String, packageCarId: String, garageId: String, dealId: String): Deferred<Response<ServerResponse<PackageDetailsModel>>> {
        return api.getPackageDetails(packageId, carId, version, packageCarId, garageId, dealId)
    }

    /**
     * A null withOrder means no with_order parameter is sent.
     */
    override fun getRetailCar(regNo: String, withOrder: Int?): Deferred<Response<ServerResponse<List<Car>>>> {
        return api.getRetailCar(regNo, withOrder)
    }

    /**
     * A null flag means the specs request carries no flag query.
     */
    override fun getCarSpecs(carTypeId: String, flag: Int?): Deferred<Response<ServerResponse<CarSpecsList>>> {
        return api.getCarSpecs(carTypeId, flag)
    }

    override fun addFleetCar(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Car>>> {
        return api.addFleetCar(params)
    }

    override fun deleteImages(id: String): Deferred<Response<ServerResponse<String>>> {
        return api.deleteImages(id)
    }

    override fun saveNewCar(newCarTypeid: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.saveNewCar(newCarTypeid)
    }

    /**
     * Example: a caller map with one image part, initialProblem "noise" and other "" sends three
     * parts: the image, initial_problem with body noise, and others with an empty body.
     */
    override fun postInventory(params: HashMap<String, RequestBody>, initialProblem: String, other: String): Deferred<Response<ServerResponse<PostInventoryResponse>>> {
        return api.postInventory(params.withTextParts(initialProblem, other))
    }

    /**
     * Same text-part merge as postInventory. A null id is passed through, and Retrofit then omits
     * the id query.
     */
    override fun updateInventory(params: HashMap<String, RequestBody>, id: Int?, initialProblem: String, other: String): Deferred<Response<ServerResponse<PostInventoryResponse>>> {
        return api.updateInventory(params.withTextParts(initialProblem, other), id)
    }

    override fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<Inventory>>> {
        return api.getInventoryDetail(orderId)
    }

    override fun assignDriver(workshopId: String, params: AssignDriverRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.assignDriver(workshopId, params)
    }

    override fun postUserActivity(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.postUserActivity(params)
    }

    override fun getDriverList(workshopId: String): Deferred<Response<ServerResponse<List<GarageDriverModel>>>> {
        return api.getDriverList(workshopId)
    }

    override fun sendToCR(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.sendToCR(params)
    }

    override fun markOrderComplete(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.markOrderComplete(params)
    }

    /**
     * Returns a new map holding each key whose value is non-null, with the same value references.
     * The receiver is never modified.
     */
    private fun HashMap<String, Any?>.withoutNullValues(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // A key mapped to null and a key that is missing both end up absent, so the server cannot
        // tell them apart.
        forEach { (key, value) -> if (value != null) map[key] = value }
        return map
    }

    // Plain text parts: a String part would go through the Gson converter and arrive quoted.
    private fun HashMap<String, RequestBody>.withTextParts(initialProblem: String, other: String): HashMap<String, RequestBody> {
        // HashMap(this) is a shallow copy: the caller's map stays as it was, while the RequestBody
        // objects are shared with it.
        val map = HashMap(this)
        // Added after the copy, so it replaces any initial_problem entry the caller already put in
        // params. OkHttp encodes the text as UTF-8 and adds charset=utf-8 to the content type.
        map["initial_problem"] = initialProblem.toRequestBody("text/plain".toMediaTypeOrNull())
        // The form key is "others" while the argument is named other; the server sees only the
        // key.
        map["others"] = other.toRequestBody("text/plain".toMediaTypeOrNull())
        return map
    }

}
