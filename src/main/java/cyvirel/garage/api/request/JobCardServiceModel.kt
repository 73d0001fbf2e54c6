/*
 * Holds one job card service or package line under Gson key names; every field is a nullable
 * String, and the setters below take only non-null values.
 */
package cyvirel.garage.api.request

import com.google.gson.annotations.SerializedName

/**
 * Numeric-looking fields such as gm_num and is_labour are strings, so their defaults are "0"
 * rather than 0.
 */
data class JobCardServiceModel(

    @SerializedName("gm_num")
    var gm_num: String? = "0",

    @SerializedName("package_id")
    var package_id: String? = "0",

    @SerializedName("service_name")
    var service_name: String? = "",

    @SerializedName("package_name")
    var package_name: String? = "",

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("work_done")
    var work_done: String? = "0",

    @SerializedName("is_labour")
    var is_labour: String? = "0",

    @SerializedName("purchase_item_id")
    var purchaseItemId: String? = null,

    @SerializedName("purchase_name")
    var purchaseName: String? = null,

    @SerializedName("status")
    var status: String? = null,

    ) {

    /**
     * Named apart from the generated setService_name, so the two JVM signatures do not clash.
     */
    fun setServiceName(value: String) {
        this.service_name = value
    }

    fun setPackageName(value: String) {
        this.package_name = value
    }

    fun setdescription(value: String) {
        this.description = value
    }

    fun setPackageId(value: String) {
        this.package_id = value
    }
}
