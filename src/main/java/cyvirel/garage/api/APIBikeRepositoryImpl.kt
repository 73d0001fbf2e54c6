/*
 * Implements APIBikeRepository by delegating each request to the Retrofit-backed APIBike it is
 * given. Arguments pass in the same order, and the same Deferred comes back without being awaited,
 * mapped or caught. Failures therefore reach the caller unchanged when it awaits, and HTTP error
 * statuses arrive as an unsuccessful Response. The preferences object passed to the constructor is
 * only handed back by getSharedPreferences and never read here.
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

class APIBikeRepositoryImpl constructor(
        private val api: APIBike,
        private val sharePref: AppStorePreferences
) : APIBikeRepository {

    /**
     * Returns the same instance supplied at construction, so every caller shares one preferences
     * object.
     */
    override fun getSharedPreferences(): AppStorePreferences {
        return sharePref
    }

    /**
     * A null orderId is forwarded as is; Retrofit then omits order_id from the request.
     */
    override fun getPaymentData(orderId: String?): Deferred<Response<ServerResponse<PaymentResponseModel>>> {
        return api.getPaymentData(orderId)
    }

    override fun updatePaymentData(params: BikePaymentPostModel): Deferred<Response<ServerResponse<Any>>> {
        return api.updatePaymentData(params)
    }

    override fun getDashBoard(param: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponse>>> {
        return api.getDashBoard(param)
    }

    override fun getBikeOrderList(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>> {
        return api.getBikeOrderList(param)
    }

    override fun downloadBikeBill(orderId: String): Deferred<Response<ResponseBody>> {
        return api.downloadBikeBill(orderId)
    }

    /**
     * Uses the same bikes/order/list/ endpoint as getBikeOrderList; only the map the caller builds
     * differs.
     */
    override fun getOrderDetails(param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>> {
        return api.getOrderDetails(param)
    }

    override fun updateDeliveredOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateDeliveredOrder(params)
    }

    override fun updateRemarkOnOrderPayment(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.updateRemarkOnOrderPayment(params)
    }

    /**
     * Part names and media types come entirely from the caller's map; nothing is added here.
     */
    override fun postInventory(params: HashMap<String, RequestBody>): Deferred<Response<ServerResponse<PostInventoryResponse>>> {
        return api.postInventory(params)
    }

    override fun updateInventory(
            params: HashMap<String, RequestBody>,
            id: String?
    ): Deferred<Response<ServerResponse<PostInventoryResponse>>> {
        // id goes out as a query parameter alongside the multipart body, and a null id is left out
        // of the URL.
        return api.updateInventory(params, id)
    }

    override fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<InventoryResponseModel>>> {
        return api.getInventoryDetail(orderId)
    }

    /**
     * No default is written here because Kotlin forbids one on an override. Calls that omit
     * orderId still get the empty string declared in APIBikeRepository.
     */
    override fun getJobCardByOrderId(orderId: String?): Deferred<Response<ServerResponse<List<PackageResponseModel>>>> {
        return api.getJobCardByOrderId(orderId)
    }

    override fun getServicePartNames(value: String?, orderId: String?): Deferred<Response<ServerResponse<ServicePartModel>>> {
        return api.getServicePartNames(value, orderId)
    }

    /**
     * The same rule applies here: an omitted carId or dealId arrives as 0 from the interface
     * defaults.
     */
    override fun searchInsurance(
            value: String?,
            carId: Int?,
            dealId: Int?
    ): Deferred<Response<ServerResponse<List<Service>>>> {
        return api.searchInsurance(value, carId, dealId)
    }

    override fun getPackageDetails(
            locationId: String?,
            bikeId: String?,
            serviceId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>> {
        // With a null serviceId, the request URL matches the one getAllPackageDetails builds.
        return api.getPackageDetails(locationId, bikeId, serviceId)
    }

    override fun getAllPackageDetails(
            locationId: String?,
            bikeId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>> {
        return api.getAllPackageDetails(locationId, bikeId)
    }

    /**
     * Both part-detail calls hit the same endpoint; the declared result type alone decides how the
     * body is decoded.
     */
    override fun getPartDetail(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>> {
        return api.getPartDetail(params)
    }

    override fun getPartDetailInsurance(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SubPartModel>>> {
        return api.getPartDetailInsurance(params)
    }

    override fun getOrderEstimate(orderId: String?): Deferred<Response<ServerResponse<List<PackageResponseModel>>>> {
        return api.getOrderEstimate(orderId)
    }

    /**
     * Takes the same request type as saveJobCard; the path chosen in APIBike is the only
     * difference.
     */
    override fun updateOrderEstimate(params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.updateOrderEstimate(params)
    }

    override fun generateIvoiceOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.generateIvoiceOrderEstimate(params)
    }

    override fun saveJobCard(params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>> {
        return api.saveJobCard(params)
    }

    override fun sendToCR(params: HashMap<String, Any>?): Deferred<Response<ServerResponse<Any>>> {
        return api.sendToCR(params)
    }

    override fun markOrderComplete(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.markOrderComplete(params)
    }

    /**
     * As with the other query-map calls, each map entry is sent as its own query parameter.
     */
    override fun getOrderCount(param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>> {
        return api.getOrderCount(param)

    }

}
