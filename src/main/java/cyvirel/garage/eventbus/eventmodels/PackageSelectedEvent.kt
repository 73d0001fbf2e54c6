/*
 * Event naming a package by id and name, plus its selected services; the service list defaults to
 * empty.
 */
package cyvirel.garage.eventbus.eventmodels

import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseEventBusModel

class PackageSelectedEvent(
    val packageId: String,
    val packageName: String,
    val selectedServiceList: List<SelectedServiceModel> = listOf()
) :
    BaseEventBusModel("")
