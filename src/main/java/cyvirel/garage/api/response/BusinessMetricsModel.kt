/*
 * Holds seven integer stage counts that Gson fills from the snake_case JSON keys named in each
 * SerializedName annotation.
 */
package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * Gson matches the annotation strings, not the property names, so editing a string breaks that
 * field's mapping.
 */
data class BusinessMetricsModel(

    @SerializedName("drop_done")
    val dropDone: Int,

    @SerializedName("estimate_sent")
    val estimateSent: Int,

    @SerializedName("invoice_generated")
    val invoiceGenerated: Int,

    @SerializedName("lead")
    val lead: Int,

    @SerializedName("payment_collected")
    val paymentCollected: Int,

    @SerializedName("pickup_done")
    val pickupDone: Int,

    @SerializedName("scheduled_pickup")
    val scheduledPickup: Int
)
