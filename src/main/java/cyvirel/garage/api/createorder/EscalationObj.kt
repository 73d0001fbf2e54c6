/*
 * Holds one escalation record mapped from JSON through Gson's SerializedName keys, and lets it
 * travel between Android components as a Parcelable. Serialization is a fixed sequence:
 * writeToParcel writes every field in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Nullable numbers and nested objects are
 * prefixed with a presence flag so that null survives the round trip.
 */
package cyvirel.garage.api.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EscalationObj(
        @SerializedName("created_at")
        val createdAt: String? = "",
        @SerializedName("customer_remark")
        val customerRemark: String? = "",
        @SerializedName("escalation_id")
        val escalationId: String? = "",
        @SerializedName("escalation_type_1")
        val escalationType1: Int? = 0,
        @SerializedName("escalation_type_2")
        val escalationType2: Int? = 0,
        @SerializedName("id")
        val id: Int? = 0,
        @SerializedName("job_type")
        val jobType: String? = "",
        @SerializedName("order_id")
        val orderId: String? = "",
        @SerializedName("remark")
        val remark: String? = "",
        @SerializedName("status_id")
        val statusId: Int? = 0,
        @SerializedName("status_obj")
        val statusObj: StatusObj? = null,
        @SerializedName("type1_obj")
        val type1Obj: Type? = null,
        @SerializedName("type2_obj")
        val type2Obj: Type? = null,
        @SerializedName("updated_at")
        val updatedAt: String? = ""


) : Parcelable    {
        /**
         * Reads arguments in exactly the order writeToParcel wrote them. Each readInt inside a
         * condition first consumes the presence flag, and the value is read only when that flag is
         * nonzero. Reordering either side shifts every later read onto the wrong data.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), if(parcel.readInt() != 0) parcel.readInt() else null, if(parcel.readInt() != 0) parcel.readInt() else null, if(parcel.readInt() != 0) parcel.readInt() else null, parcel.readString(), parcel.readString(), parcel.readString(), if(parcel.readInt() != 0) parcel.readInt() else null, if(parcel.readInt() != 0) StatusObj.CREATOR.createFromParcel(parcel) else null, if(parcel.readInt() != 0) Type.CREATOR.createFromParcel(parcel) else null, if(parcel.readInt() != 0) Type.CREATOR.createFromParcel(parcel) else null, parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(createdAt)
                parcel.writeString(customerRemark)
                parcel.writeString(escalationId)
                // All four Int fields use the same presence-flag pattern. A value of 7 writes 1
                // and then 7, while null writes only 0, which the constructor turns back into null
                // without consuming a second int.
                if(escalationType1 != null)    { 
                        parcel.writeInt(1)
                        parcel.writeInt(escalationType1!!)
                } else {
                        parcel.writeInt(0)
                }
                if(escalationType2 != null)    { 
                        parcel.writeInt(1)
                        parcel.writeInt(escalationType2!!)
                } else {
                        parcel.writeInt(0)
                }
                if(id != null)    { 
                        parcel.writeInt(1)
                        parcel.writeInt(id!!)
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeString(jobType)
                parcel.writeString(orderId)
                parcel.writeString(remark)
                if(statusId != null)    { 
                        parcel.writeInt(1)
                        parcel.writeInt(statusId!!)
                } else {
                        parcel.writeInt(0)
                }
                // Nested objects use the same flag and then append their own fields through their
                // writeToParcel. The constructor rebuilds them with StatusObj.CREATOR or
                // Type.CREATOR, so those classes must keep their own read and write orders
                // matched.
                if(statusObj != null)    { 
                        parcel.writeInt(1)
                        statusObj.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                if(type1Obj != null)    { 
                        parcel.writeInt(1)
                        type1Obj.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                if(type2Obj != null)    { 
                        parcel.writeInt(1)
                        type2Obj.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                // Strings need no flag because writeString records null itself. updatedAt must
                // stay last to match the final readString in the constructor.
                parcel.writeString(updatedAt)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                /**
                 * Android reads this static field, which JvmField exposes, to recreate instances
                 * and arrays from a Parcel.
                 */
                @JvmField val CREATOR: Parcelable.Creator<EscalationObj> = object: Parcelable.Creator<EscalationObj> {
                        override fun createFromParcel(parcel: Parcel): EscalationObj {
                                return EscalationObj(parcel)
                        }

                        override fun newArray(size: Int): Array<EscalationObj?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
