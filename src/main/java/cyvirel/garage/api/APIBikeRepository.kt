/*
 * Defines the contract for bike-order requests, mirroring APIBike method for method. The results
 * are the same Deferred of Response, so nothing is mapped in between, and the contract also gives
 * access to the stored preferences. Default argument values are declared here, and Kotlin forbids
 * overrides from redeclaring them, so they apply to every call made through this type or its
 * implementations.
 */
package cyvirel.garage.api

import cyvirel.garage.api.request.BikePaymentPostModel
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.bikes.BikeSaveJobCardEstimateRequest
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.api.response.DashBoardResponse
import cyvirel.garage.api.response.OrderBikeListResponseModel
import cyvirel.garage.api.response.PostInventoryResponse
import cyvirel.garage.api.response.Service
import cyvirel.garage.api.response.ServicePartModel
import cyvirel.garage.api.response.bikes.InventoryResponseModel
import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.api.response.bikes.PaymentResponseModel
import cyvirel.garage.api.response.subparts.SubPartModel
import cyvirel.garage.api.response.subparts.WorkDone
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.utils.AppStorePreferences

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

interface APIBikeRepository {
    /**
     * Exposes the AppStorePreferences held by the implementation, so callers holding only this
     * interface can reach stored values.
     */
    fun getSharedPreferences(): AppStorePreferences

    fun getPaymentData(orderId: String?): Deferred<Response<ServerResponse<PaymentResponseModel>>>
    fun updatePaymentData(params: BikePaymentPostModel): Deferred<Response<ServerResponse<Any>>>
    /**
     * The query-map methods send every entry as its own query parameter, its value converted with
     * toString.
     */
    fun getDashBoard(param: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponse>>>
    fun getBikeOrderList(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>>
    /**
     * The streamed ResponseBody is returned as is, so whoever awaits this must consume and close
     * it.
     */
    fun downloadBikeBill(orderId: String): Deferred<Response<ResponseBody>>
    fun updateDeliveredOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun getOrderDetails(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>>
    fun postInventory(params: HashMap<String, RequestBody>): Deferred<Response<ServerResponse<PostInventoryResponse>>>
    fun updateInventory(
        params: HashMap<String, RequestBody>,
        id: String?
    ): Deferred<Response<ServerResponse<PostInventoryResponse>>>

    fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<InventoryResponseModel>>>
    /**
     * An omitted orderId becomes an empty string, which is still sent as a query parameter; pass
     * null to leave it out.
     */
    fun getJobCardByOrderId(orderId: String? = ""): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>
    fun getServicePartNames(value: String? = "", orderId: String? = ""): Deferred<Response<ServerResponse<ServicePartModel>>>
    /**
     * An omitted carId or dealId defaults to 0 and is sent as 0.
     */
    fun searchInsurance(
        value: String? = "",
        carId: Int? = 0,
        dealId: Int? = 0
    ): Deferred<Response<ServerResponse<List<Service>>>>

    fun getPackageDetails(
        locationId: String?,
        bikeId: String?,
        serviceId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    fun getAllPackageDetails(
        locationId: String?,
        bikeId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    /**
     * getPartDetail and getPartDetailInsurance reach the same endpoint and differ only in how the
     * body is decoded.
     */
    fun getPartDetail(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>>
    fun getPartDetailInsurance(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SubPartModel>>>
    fun getOrderEstimate(orderId: String?): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>
    fun updateOrderEstimate(params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>>
    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>
    fun saveJobCard(params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>>
    /**
     * The map is nullable here as in APIBike, and it is passed through unchanged.
     */
    fun sendToCR(params: HashMap<String, Any>?): Deferred<Response<ServerResponse<Any>>>
    fun markOrderComplete(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    fun getOrderCount(param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>>

}
