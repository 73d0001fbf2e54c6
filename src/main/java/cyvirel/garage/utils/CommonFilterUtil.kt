/*
 * Each convert function maps a list to rows with map. Each filter function returns the matching
 * items rather than rows, in their original order, so the caller can convert the filtered list to
 * get rows whose positions match it. Matching goes through hasText. For car types it tests the
 * same title that is shown as the heading.
 */
package cyvirel.garage.utils

import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.eventbus.CommonFilterData

import java.util.Locale

/**
 * Turns the lists of the common filter dialog into its rows, one row an item in the same order, so
 * a row's position is its item's position; and filters each list by the text typed, ignoring case.
 */
object CommonFilterUtil {

    /**
     * A null field counts as empty. Both the field and the typed text are lowercased with the
     * default locale before contains, so "hon" matches "Honda".
     */
    private fun String?.hasText(text: String) =
        this.orEmpty().lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))

    /**
     * A missing brand, model or type becomes empty and trim drops the outer spaces. Brand Honda
     * with no model and type Sedan gives "Honda  Sedan", with a double space inside.
     */
    private fun CarTypeResponse.title() =
        "${brand?.name.orEmpty()} ${model?.name.orEmpty()} ${carType?.name.orEmpty()}".trim()

    fun convertTimeSlotListToCommonList(list: Array<String>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it) }

    fun convertCarTypeListToCommonList(list: List<CarTypeResponse>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it.title()) }

    fun filterAllCarTypeList(text: String, list: List<CarTypeResponse>): List<CarTypeResponse> =
        list.filter { it.title().hasText(text) }

    /**
     * The fuel type shows as the second line, but filtering looks at the name only.
     */
    fun convertCarVariantListToCommonList(list: List<CarVariant>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it.name, subHeading = it.fuelType) }

    fun filterAllCarVariantList(text: String, list: List<CarVariant>): List<CarVariant> =
        list.filter { it.name.hasText(text) }

    fun convertInsuranceBrokerListToCommonList(list: List<InsuranceBroker>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it.name) }

    fun filterInsuranceBrokerList(text: String, list: List<InsuranceBroker>): List<InsuranceBroker> =
        list.filter { it.name.hasText(text) }

    fun convertInsuranceCompanyListToCommonList(list: List<InsuranceCompany>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it.companyName) }

    fun filterInsuranceCompanyList(text: String, list: List<InsuranceCompany>): List<InsuranceCompany> =
        list.filter { it.companyName.hasText(text) }

    /**
     * The sub heading joins address2 and city with ", " and leaves out nulls: a null address2 with
     * city Pune gives "Pune".
     */
    fun convertShopAddressListToCommonList(list: List<ShopAddress>): List<CommonFilterData> =
        list.map { CommonFilterData(heading = it.address1, subHeading = listOfNotNull(it.address2, it.city).joinToString(", ")) }

    /**
     * Filtering checks address1 and city but not address2, although address2 is shown.
     */
    fun filterShopAddressList(text: String, list: List<ShopAddress>): List<ShopAddress> =
        list.filter { it.address1.hasText(text) || it.city.hasText(text) }
}
