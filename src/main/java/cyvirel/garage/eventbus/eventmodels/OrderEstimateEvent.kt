/*
 * Event pairing a SelectedServiceModel with its list position, which receivers may reassign.
 */
package cyvirel.garage.eventbus.eventmodels

import cyvirel.garage.api.response.SelectedServiceModel
import cyvirel.garage.base.BaseEventBusModel

class OrderEstimateEvent(val gomechServiceModel: SelectedServiceModel, var position: Int) : BaseEventBusModel("")
