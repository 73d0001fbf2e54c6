/*
 * Data-class event that carries an OrderModel, so equality follows that model.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel

data class NewOrderDetailsFetchedEvent(
        val orderModel: OrderModel
) : BaseEventBusModel("")
