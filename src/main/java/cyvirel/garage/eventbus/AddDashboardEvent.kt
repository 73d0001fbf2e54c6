/*
 * Event with no fields, used only as a signal.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class AddDashboardEvent : BaseEventBusModel("")
