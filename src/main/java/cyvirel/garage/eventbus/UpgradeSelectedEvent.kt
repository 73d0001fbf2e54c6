/*
 * Event that carries the Upgrade object that was selected.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.bikes.Upgrade
import cyvirel.garage.base.BaseEventBusModel

class UpgradeSelectedEvent(val upgrade: Upgrade) : BaseEventBusModel("")
