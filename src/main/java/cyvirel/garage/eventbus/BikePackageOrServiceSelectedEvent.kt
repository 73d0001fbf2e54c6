/*
 * Event that carries an optional bike package model, which is null by default.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.bikes.PackageResponseModel
import cyvirel.garage.base.BaseEventBusModel

class BikePackageOrServiceSelectedEvent(var model: PackageResponseModel? = null) : BaseEventBusModel("")
