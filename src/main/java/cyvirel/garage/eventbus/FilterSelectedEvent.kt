/*
 * Event that carries the selected FilterModel.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.common.FilterModel
import cyvirel.garage.base.BaseEventBusModel

class FilterSelectedEvent(var selectedFilterModel: FilterModel) : BaseEventBusModel("")
