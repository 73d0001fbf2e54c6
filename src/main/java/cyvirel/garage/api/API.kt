/*
 * Declares, for Retrofit, each HTTP endpoint the garage app calls. Every method maps to one
 * relative path and verb, and its annotations decide how each argument travels: as a
 * percent-encoded path segment, a query parameter, a form field, a JSON body written by the
 * converter, or a multipart part. Every method returns Deferred<Response<…>>, so the Retrofit
 * instance needs a call adapter that can produce Deferred. A non-2xx reply still arrives as a
 * Response, and callers must check its status themselves. Most payloads come wrapped in
 * ServerResponse, while the download calls and uploadFiles hand back the raw ResponseBody.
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

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * The Retrofit service behind APIRepository, built by NetworkBuilder.create. Garage paths never
 * start with "bikes/", so one server can serve this and APIBike.
 */
interface API {

    /* AUTH APIs */

    @FormUrlEncoded
    @POST("auth/login/")
    fun loginWithMobile(@Field("mobile") mobile: String): Deferred<Response<ServerResponse<LoginMobileResponse>>>

    /**
     * Each map entry becomes one URL-encoded form field. Non-String values are turned into text
     * with toString, so an Int 1234 goes out as "1234". A null value in the map makes Retrofit
     * throw IllegalArgumentException while building the request, before anything is sent.
     */
    @FormUrlEncoded
    @POST("auth/otp-verify/")
    fun otpVerify(@FieldMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<OtpResponse>>>

    /* CALL LOGS APIs */

    @POST("garages/{garage_id}/call-logs/")
    fun sendCallLogs(
        @Path("garage_id") garageId: String,
        @Body params: List<CallLogsRecordEntity>
    ): Deferred<Response<ServerResponse<Any>>>

    /* LEADS APIs */

    @GET("leads/by-mobile/")
    fun getOrderLedDerail(@Query("mobile") mobile: String): Deferred<Response<ServerResponse<OrderLeadListModel>>>

    /**
     * workshopId fills {workshop_id} percent-encoded, so a "/" inside it becomes %2F instead of a
     * new path segment. Each map entry is appended as a query parameter; for example {page=2}
     * gives workshops/7/leads/?page=2 for workshopId "7".
     */
    @GET("workshops/{workshop_id}/leads/")
    fun getLeadList(
        @Path("workshop_id") workshopId: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<LeadListResponseModel>>>

    /**
     * Takes the same workshop path and query-map shape as getLeadList, so one filter map can be
     * sent to both calls to get a page and its total count.
     */
    @GET("workshops/{workshop_id}/leads/count/")
    fun getLeadCount(
        @Path("workshop_id") workshopId: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<CountResponseModel>>>

    /**
     * All three parameters are non-null, so every request carries mobile, flag and version. The
     * Int version is sent as decimal text; 3 becomes version=3.
     */
    @GET("leads/search/")
    fun getLeadSearch(
        @Query("mobile") mobile: String,
        @Query("flag") flag: String,
        @Query("version") version: Int
    ): Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * Takes no arguments and parses the payload as a list of LeadSource, so an empty list is a
     * possible reply.
     */
    @GET("leads/sources/")
    fun getLeadSourceList(): Deferred<Response<ServerResponse<List<LeadSource>>>>

    /**
     * Form POST whose reply payload is parsed into a Lead, unlike the list and count calls, which
     * send their map as a query.
     */
    @FormUrlEncoded
    @POST("leads/")
    fun addNewLead(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Lead>>>

    /**
     * The map's value type is Any, not Any?, so Kotlin code cannot pass a map holding nulls here
     * directly. APIRepositoryImpl converts its HashMap<String, Any?> first.
     */
    @GET("orders/part-detail/")
    fun getPartDetail(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * Same query contract and WorkDone list payload as getPartDetail, on the insurance path.
     */
    @GET("orders/insurance/part-detail/")
    fun getPartDetailInsurance(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>>

    /* ORDER APIs */

    @GET("workshops/{workshop_id}/orders/")
    fun getOrderList(
        @Path("workshop_id") workshopId: String,
        @Query("order_of") orderOf: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderListResponseModel>>>

    /**
     * order_of is always sent from orderOf and is added before the map entries, because Retrofit
     * processes parameters in declaration order. A map that also holds order_of sends the key
     * twice instead of replacing it.
     */
    @GET("workshops/{workshop_id}/orders/count/")
    fun getOrderCount(
        @Path("workshop_id") workshopId: String,
        @Query("order_of") orderOf: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<CountResponseModel>>>

    /**
     * The payload is a List<OrderModel> even for a detail lookup, so the caller has to handle an
     * empty list.
     */
    @GET("orders/detail/")
    fun getOrderDetails(@QueryMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<List<OrderModel>>>>

    /**
     * Shares OrderEstimateResponseModel with calculateEstimate and the two insurance bill-item
     * calls, so one model type covers all four replies.
     */
    @GET("orders/estimate/")
    fun getOrderEstimate(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Form POST to orders/ whose reply carries an OrderModel. updateOrder on orders/update/
     * returns an untyped Any payload instead.
     */
    @FormUrlEncoded
    @POST("orders/")
    fun saveOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>>

    /**
     * The payload is typed Any, so with the Gson converter a JSON object arrives as a map and
     * numbers become Double; {"id":5} reads back as id=5.0. Fields must be looked up by key.
     */
    @FormUrlEncoded
    @POST("orders/tax-type/")
    fun updateTaxTypeOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Same form-field rules as saveOrder: toString for each value and no nulls allowed in the map.
     */
    @FormUrlEncoded
    @POST("orders/update/")
    fun updateOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Sends a SaveEstimateRequest as a JSON body, the same type updateOrderEstimate posts. Calling
     * the wrong method sends the same payload to the other endpoint.
     */
    @POST("orders/generate-invoice/")
    fun generateIvoiceOrderEstimate(@Body params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>

    /**
     * Unlike updateOrderEstimate, this POST's reply carries a full OrderEstimateResponseModel in
     * ServerResponse.
     */
    @POST("orders/estimate/calculate/")
    fun calculateEstimate(@Body params: EstimateItemsAddedDeletedRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Posts to orders/estimate/, the same path that getOrderEstimate reads with GET; only the verb
     * tells the two apart.
     */
    @POST("orders/estimate/")
    fun updateOrderEstimate(@Body params: SaveEstimateRequest): Deferred<Response<ServerResponse<Any>>>

    /**
     * orderId goes out as the order_id query. An empty string still sends order_id= with no value
     * instead of dropping the parameter.
     */
    @GET("orders/history/")
    fun getOrderHistoryList(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>

    /**
     * Form POST to users/with-car/ whose reply is parsed into SaveUserAndCar.
     */
    @FormUrlEncoded
    @POST("users/with-car/")
    fun saveUserAndCar(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<SaveUserAndCar>>>

    /* SETTLEMENT APIs */

    @GET("settlements/")
    fun getSettlement(@QueryMap param: HashMap<String, Any>): Deferred<Response<ServerResponse<SettlementsListResponse>>>

    /**
     * Form POST scoped by the workshop path. escalateSettlement below has exactly this shape on a
     * sibling path.
     */
    @FormUrlEncoded
    @POST("workshops/{workshop_id}/settlements/approve/")
    fun approveSettlement(
        @Path("workshop_id") workshopId: String,
        @FieldMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * Same workshop path plus form-map shape as approveSettlement; only the last path segment
     * differs.
     */
    @FormUrlEncoded
    @POST("workshops/{workshop_id}/settlements/escalate/")
    fun escalateSettlement(
        @Path("workshop_id") workshopId: String,
        @FieldMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Any>>>

    @POST("workshops/{workshop_id}/settlements/bulk-approve/")
    fun bulkApproveSettlements(
        @Path("workshop_id") workshopId: String,
        @Body bulkApproveSettlementRequest: BulkApproveSettlementRequest
    ): Deferred<Response<ServerResponse<Any>>>

    /* DASHBOARD APIs */

    @GET("workshops/{workshop_id}/business-metrics/")
    fun getBusinessMetricsDetail(
        @Path("workshop_id") workshopId: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<BusinessMetricsModel>>>

    /**
     * Same workshop path plus query-map pattern as getBusinessMetricsDetail, with the payload
     * parsed as DashBoardResponse.
     */
    @GET("workshops/{workshop_id}/dashboard/")
    fun getDashBoard(
        @Path("workshop_id") workshopId: String,
        @QueryMap param: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DashBoardResponse>>>

    /* DOWNLOADS APIs */

    @GET("orders/bill/garage/")
    @Streaming
    fun downloadGarageBill(@QueryMap param: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("orders/bill/")
    @Streaming
    fun downloadBill(@QueryMap param: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Same query-map and streaming contract as downloadBill, on the proforma path.
     */
    @GET("orders/bill/proforma/")
    @Streaming
    fun downloadProformaBill(@QueryMap param: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Same streaming contract as downloadBill, on the surveyor bill path.
     */
    @GET("orders/bill/surveyor/")
    @Streaming
    fun downloadSurveyorBill(@QueryMap param: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Same streaming contract as downloadBill, on the commission bill path.
     */
    @GET("orders/bill/commission/")
    @Streaming
    fun downloadCommissionBill(@QueryMap param: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Streams the job card as raw bytes. There is no ServerResponse wrapper, so on a failed status
     * body() is null and the server's text is in errorBody().
     */
    @GET("orders/job-card/download/")
    @Streaming
    fun downloadJobCard(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Streams the estimate as raw bytes, with the same isSuccessful and errorBody handling as
     * downloadJobCard.
     */
    @GET("orders/estimate/download/")
    @Streaming
    fun downloadEstimate(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /* SPARES APIs */

    @GET("cars/variants/")
    fun getAllCarVariants(): Deferred<Response<ServerResponse<List<CarVariant>>>>

    /**
     * Query map in, SearchedSkuResponseModel out. searchSpareCategories below returns a bare list
     * of SearchedSkuModel instead.
     */
    @GET("spares/skus/search/")
    fun searchCarBasedAvailableSkus(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<SearchedSkuResponseModel>>>

    /**
     * Payload is a plain list, so an empty result is an empty list, not a wrapper object.
     */
    @GET("spares/categories/search/")
    fun searchSpareCategories(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SearchedSkuModel>>>>

    /**
     * Query-map search whose payload is a list of SKUBrandListingModel.
     */
    @GET("spares/skus/brands/")
    fun fetchSKUBrandsAndParts(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<SKUBrandListingModel>>>>

    /**
     * Returns one SKULowestPriceModel for the SKU chosen by the query map.
     */
    @GET("spares/skus/lowest-price/")
    fun getLowestPriceForSKU(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<SKULowestPriceModel>>>

    /**
     * This POST and updateSkuOrder's PUT send the same PlaceOrUpdateSkuCarWiseOrder body to
     * spares/orders/, so the verb alone separates them.
     */
    @POST("spares/orders/")
    fun placeSkuOrder(@Body placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>>

    /**
     * Car-based and bulk-based order lists use the same query-map input but different response
     * models.
     */
    @GET("spares/orders/car/")
    fun getAllCarBasedSkuOrders(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<CarBasedSkuOrdersListResponseModel>>>

    @GET("spares/orders/bulk/")
    fun getAllBulkBasedSkuOrders(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<BulkBasedSkuOrdersListResponseModel>>>

    /**
     * order_id here is a path segment, not a query parameter, and the bill streams as unbuffered
     * raw bytes.
     */
    @GET("spares/orders/car/{order_id}/bill/")
    @Streaming
    fun downloadCarBasedOrderSparesBill(@Path("order_id") orderId: String): Deferred<Response<ResponseBody>>

    /**
     * Same streaming bill contract as downloadCarBasedOrderSparesBill, keyed by the bulk order id
     * in the path.
     */
    @GET("spares/orders/bulk/{bulk_sku_order_id}/bill/")
    @Streaming
    fun downloadBulkBasedOrderSparesBill(@Path("bulk_sku_order_id") bulkSkuOrderId: String): Deferred<Response<ResponseBody>>

    /**
     * The Kotlin parameter carOrderId fills the {order_id} path segment; the names differ, but the
     * annotation binds them.
     */
    @GET("spares/orders/for-order/{order_id}/")
    fun getSkuOrdersForCarOrder(@Path("order_id") carOrderId: String): Deferred<Response<ServerResponse<SkuOrdersForCarOrderResponseModel>>>

    /**
     * Car-based and bulk-based part listings share SkuOrderDetailsResponseModel and differ only in
     * path.
     */
    @GET("spares/orders/car/{sku_order_id}/parts/")
    fun getAllPartsForCarBasedSkuOrder(@Path("sku_order_id") skuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>>

    /**
     * Same payload model as getAllPartsForCarBasedSkuOrder, keyed by the bulk order id.
     */
    @GET("spares/orders/bulk/{bulk_sku_order_id}/parts/")
    fun getAllPartsForBulkBasedSkuOrder(@Path("bulk_sku_order_id") bulkSkuOrderId: String): Deferred<Response<ServerResponse<SkuOrderDetailsResponseModel>>>

    /**
     * PUT to the same path, with the same body type, as placeSkuOrder.
     */
    @PUT("spares/orders/")
    fun updateSkuOrder(@Body placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder): Deferred<Response<ServerResponse<Any>>>

    /**
     * Retrofit binds arguments by annotation, not position, so the body may come before the uuid
     * path value. The uuid is percent-encoded into the path.
     */
    @POST("spares/items/{uuid}/order/")
    fun placeSingleItemSkuOrder(
        @Body placeOrUpdateOrderRequest: PlaceOrUpdateSkuCarWiseOrder,
        @Path("uuid") uuid: String
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * cancelPart and markPartReceived both PUT an OrderStatusChangeRequest body to
     * spares/items/{uuid}/…; only the final segment differs.
     */
    @PUT("spares/items/{uuid}/cancel/")
    fun cancelPart(
        @Path("uuid") uuid: String,
        @Body orderStatusChangeRequest: OrderStatusChangeRequest
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * Same body and uuid rules as cancelPart, on the receive segment.
     */
    @PUT("spares/items/{uuid}/receive/")
    fun markPartReceived(
        @Path("uuid") uuid: String,
        @Body orderStatusChangeRequest: OrderStatusChangeRequest
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * The reply payload is parsed as a SearchedSkuModel, the same model the category search
     * returns.
     */
    @POST("spares/items/")
    fun createPart(@Body createPartRequest: CreatePartRequest): Deferred<Response<ServerResponse<SearchedSkuModel>>>

    /**
     * DELETE with no body; the uuid alone picks the item.
     */
    @DELETE("spares/items/{uuid}/")
    fun deletePart(@Path("uuid") uuid: String): Deferred<Response<ServerResponse<Any>>>

    /* MASTERS APIs */

    @GET("cars/types/")
    fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>>

    /**
     * Takes no arguments; the payload is a list of InsuranceCompany.
     */
    @GET("insurance/companies/")
    fun getAllInsuranceCompanies(): Deferred<Response<ServerResponse<List<InsuranceCompany>>>>

    /**
     * Takes no arguments; the payload is a list of InsuranceBroker.
     */
    @GET("insurance/brokers/")
    fun getAllInsuranceBrokers(): Deferred<Response<ServerResponse<List<InsuranceBroker>>>>

    /**
     * companyId fills the path, and objectType is a required query sent on every call.
     */
    @GET("insurance/companies/{company_id}/addresses/")
    fun getAllInsuranceCompanyAddresses(
        @Path("company_id") companyId: String,
        @Query("object_type") objectType: String
    ): Deferred<Response<ServerResponse<List<ShopAddress>>>>

    /* ORDER UPDATE AND PAYMENT APIs */

    @FormUrlEncoded
    @POST("orders/update-delivered/")
    fun updateDeliveredOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * A PUT whose data travels entirely in the URL query. With no body parameter, Retrofit sends
     * an empty request body.
     */
    @PUT("orders/payment-remark/")
    fun updateRemarkOnOrderPayment(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * getPaymentData (GET) and updatePaymentData (form POST) share orders/payments/.
     */
    @GET("orders/payments/")
    fun getPaymentData(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<PaymentDataModel>>>

    /**
     * The map is String to String, so values must already be text. The other form calls take Any
     * and rely on toString instead.
     */
    @FormUrlEncoded
    @POST("orders/payments/")
    fun updatePaymentData(@FieldMap params: HashMap<String, String>): Deferred<Response<ServerResponse<Any>>>

    /**
     * order_id query; the payload reuses OrderEstimateResponseModel.
     */
    @GET("orders/insurance/surveyor-bill-items/")
    fun getInsuranceSurveyorBillItems(@Query("order_id") order_id: String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Same order_id query and response model as getInsuranceSurveyorBillItems.
     */
    @GET("orders/insurance/customer-bill-items/")
    fun getInsuranceCustomerBillItems(@Query("order_id") order_id: String): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /* SERVICES, PARTS AND FILES APIs */

    @GET("orders/service-part-names/")
    fun getServicePartNames(
        @Query("value") value: String,
        @Query("order_id") orderId: String
    ): Deferred<Response<ServerResponse<ServicePartModel>>>

    /**
     * A null carId or dealId is left out of the URL. For value "bumper", carId 12 and dealId null,
     * the query has value, car_id and package_car_id but no deal_id.
     */
    @GET("orders/insurance/service-part-names/")
    fun searchInsurance(
        @Query("value") value: String,
        @Query("car_id") carId: Int?,
        @Query("deal_id") dealId: Int?,
        @Query("package_car_id") packageCarId: String
    ): Deferred<Response<ServerResponse<ServicePartModel>>>

    /**
     * order_id query; the payload is a FileListResponse.
     */
    @GET("orders/insurance/files/")
    fun getFileNameList(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<FileListResponse>>>

    /**
     * Each PartMap entry becomes a form-data part named by its key. The parts in the list are
     * added as built, so each MultipartBody.Part must carry its own name.
     */
    @Multipart
    @POST("orders/insurance/files/")
    fun uploadFiles(
        @PartMap data: HashMap<String, RequestBody>,
        @Part surveyNewImagesParts: List<MultipartBody.Part>
    ): Deferred<Response<ResponseBody>>

    /**
     * Start of a lookup cascade: each later call takes the string picked one level up (brand, then
     * model, then variant).
     */
    @GET("cars/brands/")
    fun getCarBrandsList(): Deferred<Response<ServerResponse<List<String>>>>

    /**
     * carBrand is a required query; the payload is a plain list of model names.
     */
    @GET("cars/models/")
    fun getCarModelsList(@Query("car_brand") carBrand: String): Deferred<Response<ServerResponse<List<String>>>>

    /**
     * carModel is a required query; the payload is a plain list of variant names.
     */
    @GET("cars/variant-names/")
    fun getCarVariantsList(@Query("car_model") carModel: String): Deferred<Response<ServerResponse<List<String>>>>

    /**
     * carVariant is a required query; the payload is a plain list of fuel type names.
     */
    @GET("cars/fuel-types/")
    fun getCarFuelTypesList(@Query("car_variant") carVariant: String): Deferred<Response<ServerResponse<List<String>>>>

    /* JOB CARD, CARS AND INVENTORY APIs */

    @GET("orders/job-card/")
    fun getJobCardByOrderId(
        @Query("fleet_id") fleetId: String,
        @Query("order_id") orderId: String
    ): Deferred<Response<ServerResponse<JobCardWrapperModel>>>

    /**
     * Posts SaveJobCardRequest as JSON to the path getJobCardByOrderId reads with GET.
     */
    @POST("orders/job-card/")
    fun saveJobCard(@Body params: SaveJobCardRequest): Deferred<Response<ServerResponse<Any>>>

    /**
     * id goes out as a required query; the payload is a list of CarUser.
     */
    @GET("cars/users/")
    fun getCarUserList(@Query("id") id: String): Deferred<Response<ServerResponse<List<CarUser>>>>

    /**
     * The Int fleetId is written into the path as decimal text; 42 gives fleets/42/cars/.
     */
    @GET("fleets/{fleet_id}/cars/")
    fun getBusinessCar(@Path("fleet_id") fleetId: Int): Deferred<Response<ServerResponse<List<Car>>>>

    /**
     * A null modelId or fuelId drops that query parameter, while channel is always sent.
     */
    @GET("coupons/")
    fun getCouponList(
        @Query("model_id") modelId: Int?,
        @Query("fuel_id") fuelId: Int?,
        @Query("channel") channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>

    /**
     * All six query values are non-null Strings, so each is always sent. An empty string sends the
     * key with no value.
     */
    @GET("packages/detail/")
    fun getPackageDetails(
        @Query("package_id") packageId: String,
        @Query("car_id") carId: String,
        @Query("version") version: String,
        @Query("package_car_id") packageCarId: String,
        @Query("garage_id") garageId: String,
        @Query("deal_id") dealId: String
    ): Deferred<Response<ServerResponse<PackageDetailsModel>>>

    /**
     * A null withOrder drops with_order, and only registration_no is sent.
     */
    @GET("cars/retail/")
    fun getRetailCar(
        @Query("registration_no") regNo: String,
        @Query("with_order") withOrder: Int?
    ): Deferred<Response<ServerResponse<List<Car>>>>

    /**
     * carTypeId fills the path; a null flag drops the flag query.
     */
    @GET("cars/types/{car_type_id}/specs/")
    fun getCarSpecs(
        @Path("car_type_id") carTypeId: String,
        @Query("flag") flag: Int?
    ): Deferred<Response<ServerResponse<CarSpecsList>>>

    /**
     * Form POST whose reply payload is parsed into a Car.
     */
    @FormUrlEncoded
    @POST("fleets/cars/")
    fun addFleetCar(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Car>>>

    /**
     * DELETE by id; the payload is typed String.
     */
    @DELETE("orders/images/{id}/")
    fun deleteImages(@Path("id") id: String): Deferred<Response<ServerResponse<String>>>

    /**
     * Form POST with the usual toString and no-null rules for the map values.
     */
    @FormUrlEncoded
    @POST("cars/")
    fun saveNewCar(@FieldMap newCarTypeid: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Multipart POST. Each map entry is sent with the content type of its own RequestBody.
     */
    @Multipart
    @POST("orders/inventory/")
    fun postInventory(@PartMap params: HashMap<String, RequestBody>): Deferred<Response<ServerResponse<PostInventoryResponse>>>

    /**
     * Multipart PUT on the same path as postInventory. The id rides in the query, and a null id
     * omits it.
     */
    @Multipart
    @PUT("orders/inventory/")
    fun updateInventory(
        @PartMap params: HashMap<String, RequestBody>,
        @Query("id") id: Int?
    ): Deferred<Response<ServerResponse<PostInventoryResponse>>>

    /**
     * order_id query; the payload is parsed as Inventory.
     */
    @GET("orders/inventory/")
    fun getInventoryDetail(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<Inventory>>>

    /* DRIVER, ACTIVITY AND NOTIFICATION APIs */

    @POST("workshops/{workshop_id}/drivers/assign/")
    fun assignDriver(
        @Path("workshop_id") workshopId: String,
        @Body params: AssignDriverRequest
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * Form POST whose reply payload is typed Any.
     */
    @FormUrlEncoded
    @POST("users/activity/")
    fun postUserActivity(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * workshopId fills the path; the payload is a list of GarageDriverModel.
     */
    @GET("workshops/{workshop_id}/drivers/")
    fun getDriverList(@Path("workshop_id") workshopId: String): Deferred<Response<ServerResponse<List<GarageDriverModel>>>>

    /**
     * A GET whose data travels as query parameters from the map.
     */
    @GET("notification/send_to_cr/")
    fun sendToCR(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Form POST to orders/complete/ whose reply payload is typed Any.
     */
    @FormUrlEncoded
    @POST("orders/complete/")
    fun markOrderComplete(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

}
