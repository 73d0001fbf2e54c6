/*
 * Payload-free event bus marker; passes an empty string to BaseEventBusModel.
 */
package cyvirel.garage.fragments.eventbus

import cyvirel.garage.base.BaseEventBusModel

class ButtonOnePressedEvent : BaseEventBusModel("")
