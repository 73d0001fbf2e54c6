/*
 * Holds one garage record parsed from a JSON response. Gson matches each JSON key named in
 * @SerializedName to a constructor property, so the Kotlin property names can differ from the
 * snake_case keys. Nothing here runs logic: callers read the properties after parsing, and a
 * nested fleet_data object is mapped into FleetDetails.
 */
package cyvirel.garage.api.response.otp

import com.google.gson.annotations.SerializedName
import cyvirel.garage.api.createorder.FleetDetails

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor that Gson uses. As
 * a result, a key missing from the JSON keeps its default, while a key sent as JSON null becomes
 * null. Fields typed Any? take whatever shape the JSON holds: a number arrives as a Double and a
 * string as a String, so callers must check the type before use. Id-like strings such as deal_id
 * and garage_cr_id default to "0", while id and user_id default to empty.
 */
data class GarageDataResponse(
    @SerializedName("b_cr_id"         ) val bCrId         : Any?  = Any(),
    @SerializedName("b_master_cr_id"  ) val bMasterCrId   : Any?  = Any(),
    @SerializedName("billing_name"    ) val billingName   : String? = "",
    @SerializedName("capacity"        ) val capacity      : String? = "",
    @SerializedName("created_at"      ) val createdAt     : String? = "",
    @SerializedName("deal_id"         ) val dealId        : String? = "0",
    @SerializedName("display_address" ) val displayAddress: String? = "",
    @SerializedName("display_name"    ) val displayName   : String? = "",

    @SerializedName("fleet_data"       ) val fleetData        : FleetDetails? = null,
    @SerializedName("garage_code"     ) val garageCode    : String? = "",
    @SerializedName("garage_contact"  ) val garageContact : String? = "",
    @SerializedName("garage_cr_id"    ) val garageCrId    : String? = "0",
    @SerializedName("google_review_url") val googleReviewUrl : String? = "",
    @SerializedName("i_gi_id"         ) val iGiId         : Any?  = Any(),
    @SerializedName("i_master_gi_id"  ) val iMasterGiId   : Any?  = Any(),
    @SerializedName("id"              ) val id            : String? = "",
    @SerializedName("is_b2b"          ) val isB2b         : Int?    = 0,
    @SerializedName("is_insurance"    ) val isInsurance   : Int?    = 0,
    @SerializedName("is_luxury"       ) val isLuxury      : Int?    = 0,
    @SerializedName("is_retail"       ) val isRetail      : Int?    = 0,
    @SerializedName("l_cr_id"         ) val lCrId         : Any?    = Any(),
    @SerializedName("l_master_cr_id"  ) val lMasterCrId   : Any?    = Any(),
    @SerializedName("latitude"        ) val latitude      : Double? = 0.0,
    @SerializedName("location"        ) val location      : String? = "",
    @SerializedName("location_id"     ) val locationId    : String? = "0",
    @SerializedName("longitude"       ) val longitude     : Double? = 0.0,
    @SerializedName("map_link"        ) val mapLink       : String? = "",
    @SerializedName("master_cr_id"    ) val masterCrId    : String? = "0",
    @SerializedName("name"            ) val name          : String? = "",
    @SerializedName("percentage"      ) val percentage    : String? = "",
    @SerializedName("seller_address_id") val sellerAddressId : String? = "0",
    @SerializedName("status"          ) val status        : Int?    = 0,
    @SerializedName("updated_at"      ) val updatedAt     : String? = "",
    @SerializedName("user_id"         ) val userId        : String? = "",
    @SerializedName("weekly_off"      ) val weeklyOff     : String? = ""

)
