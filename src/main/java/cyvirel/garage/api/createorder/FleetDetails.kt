package cyvirel.garage.api.createorder

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The fleet of the logged-in workshop (fleet_data of the login and profile responses), kept in the
 * fleet_details table. RoomDao_Impl reads and writes the columns through the getters and the
 * constructor in this order, so the order and the types of the properties must stay as they are.
 * fleetType 1 is a retail fleet (CommonUtils.isRetailTypeFleet).
 */
@Parcelize
data class FleetDetails(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("apply_avat")
    var applyAvat: Int? = null,
    @SerializedName("billing_address")
    var billingAddress: String? = null,
    @SerializedName("billing_manager")
    var billingManager: String? = null,
    @SerializedName("billing_mgr_id")
    var billingMgrId: Int? = null,
    @SerializedName("billing_name")
    var billingName: String? = null,
    @SerializedName("billing_service_tax")
    var billingServiceTax: String? = null,
    @SerializedName("billing_title")
    var billingTitle: String? = null,
    @SerializedName("billing_vat")
    var billingVat: String? = null,
    @SerializedName("city_id")
    var cityId: Int? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("fleet_deal_id")
    var fleetDealId: Int? = null,
    @SerializedName("fleet_logo")
    var fleetLogo: String? = null,
    @SerializedName("fleet_type")
    var fleetType: Int? = null,
    @SerializedName("is_demo")
    var isDemo: Int? = null,
    @SerializedName("key_assistant_manager_email")
    var keyAssistantManagerEmail: String? = null,
    @SerializedName("key_assistant_manager_name")
    var keyAssistantManagerName: String? = null,
    @SerializedName("key_assistant_manager_number")
    var keyAssistantManagerNumber: String? = null,
    @SerializedName("key_mgr_id")
    var keyMgrId: Int? = null,
    @SerializedName("location")
    var location: String? = null,
    @SerializedName("location_id")
    var locationId: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("pan")
    var pan: String? = null,
    @SerializedName("primary_contact_email")
    var primaryContactEmail: String? = null,
    @SerializedName("primary_contact_name")
    var primaryContactName: String? = null,
    @SerializedName("primary_contact_number")
    var primaryContactNumber: String? = null,
    @SerializedName("secondary_contact_email")
    var secondaryContactEmail: String? = null,
    @SerializedName("secondary_contact_name")
    var secondaryContactName: String? = null,
    @SerializedName("secondary_contact_number")
    var secondaryContactNumber: String? = null,
    @SerializedName("seller_address")
    var sellerAddress: String? = null,
    @SerializedName("seller_address_id")
    var sellerAddressId: Int? = null,
    @SerializedName("seller_gstin")
    var sellerGstin: String? = null,
    @SerializedName("seller_tin")
    var sellerTin: String? = null,
    @SerializedName("state_code")
    var stateCode: Int? = null,
    @SerializedName("tech_mgr_id")
    var techMgrId: Int? = null,
    @SerializedName("tin")
    var tin: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null,
    @SerializedName("preventive_car")
    var preventiveCar: String? = null,
    @SerializedName("general_car")
    var generalCar: String? = null
) : Parcelable
