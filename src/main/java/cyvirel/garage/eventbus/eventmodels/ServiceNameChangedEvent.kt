/*
 * Event carrying a service name, which defaults to the text "null", not a null reference.
 */
package cyvirel.garage.eventbus.eventmodels

import cyvirel.garage.base.BaseEventBusModel

class ServiceNameChangedEvent(
    val serviceName: String? = "null"
) :
    BaseEventBusModel("")
