/*
 * Carries one selected ShopAddress, passing an empty string to BaseEventBusModel.
 */
package cyvirel.executive.models.eventbus

import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.base.BaseEventBusModel

class ShopAddressSelectedEvent(val shopAddress: ShopAddress) : BaseEventBusModel("")
