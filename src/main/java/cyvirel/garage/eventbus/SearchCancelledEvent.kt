/*
 * Event that carries the SelectedServiceModel, which may be null, when a search is cancelled.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseEventBusModel

class SearchCancelledEvent(
        val passedModel: SelectedServiceModel?
) : BaseEventBusModel("")
