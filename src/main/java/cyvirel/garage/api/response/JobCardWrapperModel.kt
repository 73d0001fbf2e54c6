/*
 * Carries a job card's initial problem text and its service items, mapped from JSON by Gson,
 * between Android components as a Parcel. The list is written as a presence flag, a size, and
 * then, for each element, a flag plus that element's own parcel data; the Creator reads it back in
 * that order.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class JobCardWrapperModel(
        @SerializedName("initial_problem") var initialProblem: String? = "",
        @SerializedName("job_card_items") var serviceItemModels: List<ServiceItemModel?>? = emptyList()
) :Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(initialProblem)
        // A null list writes only 0 and reads back as null; an empty list writes 1 and then size
        // 0, and reads back as an empty list.
        if (serviceItemModels != null) {
            writeInt(1)
            writeInt(serviceItemModels!!.size)
            serviceItemModels!!.forEach {
                if (it != null) {
                    writeInt(1)
                    it.writeToParcel(parcel, 0)
                } else writeInt(0)
            }
        } else writeInt(0)
        Unit
    }

    class Creator : Parcelable.Creator<JobCardWrapperModel> {
        override fun createFromParcel(parcel: Parcel) = JobCardWrapperModel(
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The range reads the size once, before any element, so each loop step
                    // consumes one flag and, when that flag is 1, one item.
                    arrayListOf<ServiceItemModel?>().run {
                        (0 until parcel.readInt()).forEach { _ ->
                            add(if (parcel.readInt() != 0) ServiceItemModel.CREATOR.createFromParcel(parcel) else null)
                        }
                        this
                    }
                } else null
        )

        override fun newArray(size: Int) = arrayOfNulls<JobCardWrapperModel>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobCardWrapperModel> = Creator()
    }

}
