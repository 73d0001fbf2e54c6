/*
 * Event that carries the SKUs to order when the order flow starts.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.request.spares.SkuToOrder
import cyvirel.garage.base.BaseEventBusModel

class StartPlaceOrderFlowEvent(val skusToOrder: List<SkuToOrder>) : BaseEventBusModel("")
