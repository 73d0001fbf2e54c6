/*
 * Maps a service package from JSON through Gson's SerializedName keys and lets it travel between
 * Android components as a Parcelable. The secondary constructor must read fields in exactly the
 * order writeToParcel writes them, so the two stay paired field by field. Strings and string lists
 * are written directly. The nullable Upgrade list, usedCount and upgradeSelected each carry a 1/0
 * presence flag, so null survives the round trip. Every parameter has a default, so the class can
 * be built with no arguments.
 */
package cyvirel.garage.api.response.bikes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PackageResponseModel(

    @SerializedName("cat_id")
    var catId: String?="",

    @SerializedName("cat_name")
    var catName: String?="",

    @SerializedName("service_id")
    var id: String?="",

    @SerializedName("image_urls")
    var imageUrls: List<String>?= emptyList(),

    @SerializedName("img")
    var img: String?="",

    @SerializedName("info")
    var info: List<String>?= emptyList(),

    @SerializedName("name")
    var name: String?="",

    @SerializedName("price")
    var price: String?="0.0",

    @SerializedName("quantity")
    var quantity: String?="1",

    @SerializedName("recommend")
    var recommend: String?="",

    @SerializedName("strikethrough_price")
    var strikethroughPrice: String?="0.0",

    @SerializedName("time_taken")
    var timeTaken: String?="",

    @SerializedName("upgrade")
    var upgrades: List<Upgrade>?= emptyList(),

    @SerializedName("used_count")
    var usedCount: Int?=0,

    @SerializedName("warranty")
    var warranty: String?="",

    @SerializedName("whats_included")
    var whatsIncluded: List<String>?= emptyList(),

    @SerializedName("upgrade_selected")
    var upgradeSelected: Upgrade?= null,

    @SerializedName("total_tax")
    var totalTax: String? = "0.0"

):Parcelable{
    /**
     * Reads back what writeToParcel wrote, in the same sequence. Adding, removing or reordering a
     * field on only one side misaligns every later read. createStringArrayList pairs with
     * writeStringList, so a null list comes back null rather than the default empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // A flag of 1 is followed by a count and that many Upgrade records. For example, two
            // upgrades arrive as 1, 2, upgrade, upgrade.
            val size = parcel.readInt()
            // Each Upgrade is read inline by its own CREATOR, so Upgrade's read and write formats
            // must also agree.
            ArrayList<Upgrade>(size).apply { repeat(size) { add(Upgrade.CREATOR.createFromParcel(parcel)) } }
        } else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) Upgrade.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()) {
    }

    // Nullable non-string values are preceded by a 1/0 presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(catId)
        parcel.writeString(catName)
        parcel.writeString(id)
        parcel.writeStringList(imageUrls)
        parcel.writeString(img)
        parcel.writeStringList(info)
        parcel.writeString(name)
        parcel.writeString(price)
        parcel.writeString(quantity)
        parcel.writeString(recommend)
        parcel.writeString(strikethroughPrice)
        parcel.writeString(timeTaken)
        // writeStringList handles null itself, but this list of Parcelables needs an explicit
        // flag. An empty list is written as 1, 0, and a null list as a single 0.
        upgrades?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (upgrade in it) upgrade.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // A flag is needed because a plain Int cannot carry null. usedCount = 5 is written as 1,
        // 5.
        usedCount?.let{
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(warranty)
        parcel.writeStringList(whatsIncluded)
        // The selected upgrade is written inline after its flag and read back through
        // Upgrade.CREATOR.
        upgradeSelected?.let{
            parcel.writeInt(1)
            it.writeToParcel(parcel,0)
        } ?: parcel.writeInt(0)
        // This is the last value written, and it must also stay the last value read in the
        // constructor.
        parcel.writeString(totalTax)
    }

    /**
     * Returns 0 because no file descriptors are stored in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<PackageResponseModel> {
        override fun createFromParcel(parcel: Parcel): PackageResponseModel {
            return PackageResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<PackageResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
