/*
 * Event with no fields that signals an escalation was marked.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class EscalationMarkedEvent : BaseEventBusModel("")
