/*
 * Declares the bike-order HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation from these annotations. Each relative path is resolved against the base URL of
 * the Retrofit instance that builds it. Every method except downloadBikeBill decodes its body into
 * ServerResponse. Each method returns a Deferred of Response, so an HTTP error status still
 * arrives as a Response that the caller must check rather than as an exception.
 * APIBikeRepositoryImpl forwards each of its calls to the matching method here.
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

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface APIBike {

    /**
     * A null orderID makes Retrofit leave order_id out of the query string instead of sending it
     * empty.
     */
    @GET("bikes/order/payments/")
    fun getPaymentData(@Query("order_id") orderID: String?): Deferred<Response<ServerResponse<PaymentResponseModel>>>

    @POST("bikes/order/payments/")
    fun updatePaymentData(@Body params: BikePaymentPostModel): Deferred<Response<ServerResponse<Any>>>

    /**
     * Each map entry becomes one query parameter, with its value turned into text by toString: an
     * entry k mapped to 2 yields ?k=2.
     */
    @GET("bikes/order/status-dashboard/")
    fun getOrderCount(@QueryMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<CountResponseModel>>>

    @GET("bikes/order/dashboard/")
    fun getDashBoard(@QueryMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponse>>>

    /**
     * Same path as getOrderDetails below; the two differ only in the query map each caller passes.
     */
    @GET("bikes/order/list/")
    fun getBikeOrderList(
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>>

    @GET("bikes/bill/download/{order_id}/")
    @Streaming
    fun downloadBikeBill(@Path("order_id") orderId: String): Deferred<Response<ResponseBody>>

    @GET("bikes/order/list/")
    fun getOrderDetails(@QueryMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderBikeListResponseModel>>>

    /**
     * Sent as an application/x-www-form-urlencoded body built from the map entries.
     */
    @FormUrlEncoded
    @POST("bikes/order/update_order/")
    fun updateDeliveredOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Parameters travel in the query string even though the method is PUT.
     */
    @PUT("bikes/order/payment-remark/")
    fun updateRemarkOnOrderPayment(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Each map key names one multipart part, and its RequestBody supplies that part's content and
     * media type. updateInventory sends the same parts with PUT plus an id query parameter.
     */
    @Multipart
    @POST("bikes/order/inventory/")
    fun postInventory(@PartMap params: HashMap<String, RequestBody>): Deferred<Response<ServerResponse<PostInventoryResponse>>>

    @Multipart
    @PUT("bikes/order/inventory/")
    fun updateInventory(
        @PartMap params: HashMap<String, RequestBody>,
        @Query("id") id: String?
    ): Deferred<Response<ServerResponse<PostInventoryResponse>>>

    @GET("bikes/order/inventory/")
    fun getInventoryDetail(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<InventoryResponseModel>>>

    /**
     * When a Kotlin caller omits orderId, the default empty string is still sent as order_id with
     * an empty value, unlike null, which drops the parameter.
     */
    @GET("bikes/order/job_card/")
    fun getJobCardByOrderId(@Query("order_id") orderId: String? = ""): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    @GET("bikes/order/insurance/new_service_part_name/")
    fun getServicePartNames(@Query("value") value: String? = "", @Query("order_id") orderId: String? = ""): Deferred<Response<ServerResponse<ServicePartModel>>>

    /**
     * An omitted carId or dealId is sent as 0, and an omitted value as an empty string.
     */
    @GET("bikes/order/insurance/service_part_name/")
    fun searchInsurance(
        @Query("value") value: String? = "",
        @Query("car_id") carId: Int? = 0,
        @Query("deal_id") dealId: Int? = 0
    ): Deferred<Response<ServerResponse<List<Service>>>>

    /**
     * getAllPackageDetails hits the same path without service_id.
     */
    @GET("bikes/services/")
    fun getPackageDetails(
        @Query("location_id") locationId: String?,
        @Query("bike_id") bikeId: String?,
        @Query("service_id") serviceId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    @GET("bikes/services/")
    fun getAllPackageDetails(
        @Query("location_id") locationId: String?,
        @Query("bike_id") bikeId: String?
    ): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    /**
     * getPartDetailInsurance calls the same path but decodes the body as SubPartModel instead of a
     * list of WorkDone. The caller must choose the method whose type matches what the server
     * returns for its parameters.
     */
    @GET("bikes/order/insurance/detail_service_part_name/")
    fun getPartDetail(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>>

    @GET("bikes/order/insurance/detail_service_part_name/")
    fun getPartDetailInsurance(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<SubPartModel>>>

    @GET("bikes/order/estimate_items/")
    fun getOrderEstimate(@Query("order_id") orderId: String?): Deferred<Response<ServerResponse<List<PackageResponseModel>>>>

    /**
     * updateOrderEstimate and saveJobCard take the same request type but post it to different
     * paths.
     */
    @POST("bikes/order/estimate_items/")
    fun updateOrderEstimate(@Body params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>>

    @POST("bikes/order/generate_invoice/")
    fun generateIvoiceOrderEstimate(@Body params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>

    @POST("bikes/order/job_card/")
    fun saveJobCard(@Body params: BikeSaveJobCardEstimateRequest): Deferred<Response<ServerResponse<Any>>>

    @GET("bikes/notification/send_to_cr/")
    fun sendToCR(@QueryMap params: HashMap<String, Any>?): Deferred<Response<ServerResponse<Any>>>

    @FormUrlEncoded
    @POST("bikes/order/complete_order/")
    fun markOrderComplete(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

}
