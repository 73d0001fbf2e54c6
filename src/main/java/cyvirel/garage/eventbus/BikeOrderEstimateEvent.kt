/*
 * Event that carries a bike package model together with a mutable position.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseEventBusModel

class BikeOrderEstimateEvent(
        val gomechServiceModel: PackageResponseModel,
        var position: Int
) : BaseEventBusModel("")
