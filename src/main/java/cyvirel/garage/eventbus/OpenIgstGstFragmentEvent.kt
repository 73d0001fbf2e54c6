/*
 * Event with no fields that asks for the IGST/GST fragment to open.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class OpenIgstGstFragmentEvent : BaseEventBusModel("")
