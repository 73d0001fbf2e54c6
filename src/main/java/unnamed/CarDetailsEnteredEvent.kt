/*
 * Event bundling a car's registration number, odometer reading, names, brand and model, plus an
 * optional matched Car.
 */
package unnamed

import cyvirel.garage.api.createorder.Car
import cyvirel.garage.base.BaseEventBusModel

/**
 * carTypeId and carId default to empty strings, and the matched car defaults to null.
 */
class CarDetailsEnteredEvent(
        var selectedCarByRegNo: Car? = null,
        var regNo: String?,
        var odometerReading: String?,
        var completeCarName: String?,
        var brand: String?,
        var model: String?,
        var carTypeId: String? = "",
        var carId: String? = ""
) : BaseEventBusModel("")
