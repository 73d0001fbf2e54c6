/*
 * Event that carries the car variant the user selected.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.base.BaseEventBusModel

class CarVariantSelectionEvent(var carVariant: CarVariant) : BaseEventBusModel("")
