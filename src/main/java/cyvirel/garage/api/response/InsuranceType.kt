/*
 * Carries an insurance type record, parsed from JSON through its serialized names, and lets it
 * move between Android components as a Parcelable. The secondary constructor and writeToParcel
 * form one binary format: they must read and write the same fields in the same order. Strings go
 * in directly, while each nullable Int and the file list get a leading 1 or 0 presence flag.
 * CREATOR is the entry point Android uses to rebuild an instance through that constructor.
 */
package cyvirel.garage.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InsuranceType(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("display_name")
    var displayName: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("file")
    var file: List<ImageResponse?>? = listOf(),
    @SerializedName("is_multiple")
    var isMultiple: Int? = 0,
    @SerializedName("is_test")
    var isTest: Int? = 0,
    @SerializedName("type")
    var type: Int? = 0,
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    var fileUri: String?
) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel wrote them. For each nullable Int it first
     * reads the flag and reads the value only when the flag is non-zero, so a 0 flag yields null
     * without consuming another int.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readInt(),
            if (source.readInt() == 0) null else ArrayList<ImageResponse?>().apply {
                val size = source.readInt()
                for (i: Int in 0 until size) {
                    // Each element is preceded by a presence flag
                    add(if (source.readInt() == 0) null else ImageResponse.CREATOR.createFromParcel(source))
                }
            },
            if (source.readInt() == 0) null else source.readInt(),
            if (source.readInt() == 0) null else source.readInt(),
            if (source.readInt() == 0) null else source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(createdAt)
        writeString(displayName)
        // A null id writes only the 0 flag, which is why the reader must not read a value after a
        // 0.
        if (id != null) {
            writeInt(1)
            writeInt(id!!)
        } else {
            writeInt(0)
        }
        // For example, a list of [image, null] writes 1, 2, 1, the image's fields, then 0. A null
        // list writes just 0.
        if (file != null) {
            writeInt(1)
            writeInt(file!!.size)
            file!!.forEach {
                if (it != null) {
                    writeInt(1)
                    it.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        } else {
            writeInt(0)
        }
        if (isMultiple != null) {
            writeInt(1)
            writeInt(isMultiple!!)
        } else {
            writeInt(0)
        }
        if (isTest != null) {
            writeInt(1)
            writeInt(isTest!!)
        } else {
            writeInt(0)
        }
        if (type != null) {
            writeInt(1)
            writeInt(type!!)
        } else {
            writeInt(0)
        }
        writeString(updatedAt)
        writeString(fileUri)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InsuranceType> = object : Parcelable.Creator<InsuranceType> {
            override fun createFromParcel(source: Parcel): InsuranceType = InsuranceType(source)
            override fun newArray(size: Int): Array<InsuranceType?> = arrayOfNulls(size)
        }
    }
}
