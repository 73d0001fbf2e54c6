/*
 * Event that pairs the clicked SearchedSkuModel with a SelectedServiceModel that may be null, so
 * handlers get both the SKU and its context.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.base.BaseEventBusModel

class SearchedSkuClickedEvent(
        val passedModel: SelectedServiceModel?,
        val searchedSku: SearchedSkuModel
) : BaseEventBusModel("")
