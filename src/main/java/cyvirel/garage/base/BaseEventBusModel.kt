/*
 * Carries one string payload for events posted through EventBus.
 */
package cyvirel.garage.base

open class BaseEventBusModel(val str: String)
