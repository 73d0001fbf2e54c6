/*
 * Event with no fields that signals payment data should refresh.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class RefreshPaymentEvent : BaseEventBusModel("")
