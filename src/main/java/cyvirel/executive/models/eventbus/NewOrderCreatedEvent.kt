/*
 * Carries a created OrderModel, passing an empty string to BaseEventBusModel.
 */
package cyvirel.executive.models.eventbus

import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel

class NewOrderCreatedEvent(val newOrder: OrderModel) : BaseEventBusModel("")
