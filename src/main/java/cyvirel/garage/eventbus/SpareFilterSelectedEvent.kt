/*
 * Event that carries the SpareFilterModel that was selected.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.request.spares.SpareFilterModel
import cyvirel.garage.base.BaseEventBusModel

class SpareFilterSelectedEvent(val selectedFilter: SpareFilterModel) : BaseEventBusModel("")
