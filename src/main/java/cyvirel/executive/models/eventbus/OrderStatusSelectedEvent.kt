/*
 * Carries the selected OrderDetails, handing BaseEventBusModel an empty string.
 */
package cyvirel.executive.models.eventbus

import cyvirel.garage.api.createorder.OrderDetails
import cyvirel.garage.base.BaseEventBusModel

class OrderStatusSelectedEvent(val selectedOrderDetails : OrderDetails) : BaseEventBusModel("")
