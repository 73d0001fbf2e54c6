package cyvirel.garage.utils

/**
 * Wraps a value posted through LiveData so that it is handled once: a second observer, or the same
 * one after a configuration change, gets null from [getContentIfNotHandled].
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * Returns the content and marks it handled, or null when it was handled before.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content whether or not it was handled.
     */
    fun peekContent(): T = content
}
