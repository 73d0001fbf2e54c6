/*
 * Event that carries an Int download type and an order id.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class DownloadEvent(var downloadType: Int, var orderId: String) : BaseEventBusModel("")
