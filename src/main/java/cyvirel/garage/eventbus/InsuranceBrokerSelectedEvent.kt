/*
 * Event that carries the InsuranceBroker the user selected.
 */
package cyvirel.garage.eventbus

import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.garage.base.BaseEventBusModel

class InsuranceBrokerSelectedEvent(var insuranceBroker: InsuranceBroker) : BaseEventBusModel("")
