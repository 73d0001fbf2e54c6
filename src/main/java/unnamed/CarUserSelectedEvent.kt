/*
 * Event pairing a required CarUser with an optional, reassignable Car, built on BaseEventBusModel.
 */
package unnamed

import cyvirel.garage.api.createorder.Car
import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.base.BaseEventBusModel

class CarUserSelectedEvent(val carUser: CarUser, var selectedCar: Car?) :
        BaseEventBusModel("")
