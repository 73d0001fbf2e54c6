package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * A service of a package (PackageX.serviceList), turned into an estimate line by the package
 * search. Amounts arrive as strings.
 */
data class ServiceInsidePackage(
    @SerializedName("gm_num")
    var gmNum: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("work_done")
    var workDone: String? = null,
    @SerializedName("work_done_name")
    var workDoneName: String? = null,
    @SerializedName("is_labour")
    var isLabour: String? = null,
    @SerializedName("hsn_code")
    var hsnCode: String? = null,
    @SerializedName("quantity")
    var quantity: String? = null,
    @SerializedName("labour_cost")
    var labourCost: String? = null,
    @SerializedName("material_cost")
    var materialCost: String? = null,
    @SerializedName("percent_difference")
    var percentDifference: String? = null,
    @SerializedName("brand")
    var brand: String? = null
)
