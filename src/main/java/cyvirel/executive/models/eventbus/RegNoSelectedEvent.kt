/*
 * Carries a nullable Car and nullable search text, both reassignable vars.
 */
package cyvirel.executive.models.eventbus

import cyvirel.garage.api.createorder.Car
import cyvirel.garage.base.BaseEventBusModel

class RegNoSelectedEvent (var car: Car?, var searchString : String?): BaseEventBusModel("")
