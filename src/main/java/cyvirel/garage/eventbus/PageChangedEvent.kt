/*
 * Event that carries the name of the page now shown.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.base.BaseEventBusModel

class PageChangedEvent(val pageName: String) : BaseEventBusModel("")
