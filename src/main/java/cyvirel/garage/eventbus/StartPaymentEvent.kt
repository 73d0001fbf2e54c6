/*
 * Event that carries a map of string keys to string values for starting a payment.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class StartPaymentEvent(val paymentMap: HashMap<String, String>) : BaseEventBusModel("")
