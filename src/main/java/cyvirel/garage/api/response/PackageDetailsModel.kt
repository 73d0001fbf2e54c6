package cyvirel.garage.api.response

import com.google.gson.annotations.SerializedName

/**
 * The details of a package (getPackageDetails).
 */
data class PackageDetailsModel(
    @SerializedName("package")
    var packageX: PackageX = PackageX()
)
