package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * The package of a PackageDetailsModel with its services.
 */
data class PackageX(
    @SerializedName("package_id")
    var packageId: String? = null,
    @SerializedName("package_name")
    var packageName: String? = null,
    @SerializedName("services")
    var serviceList: MutableList<ServiceInsidePackage>? = null
)
