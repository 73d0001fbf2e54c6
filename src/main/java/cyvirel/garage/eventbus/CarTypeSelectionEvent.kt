/*
 * Event that carries the car type the user selected.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.base.BaseEventBusModel

class CarTypeSelectionEvent(var carTypeResponse: CarTypeResponse) : BaseEventBusModel("")
