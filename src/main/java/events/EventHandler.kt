/*
 * Declares an event handler's plain accept and suspending process entry points, both taking an
 * untyped event.
 */
package events

interface EventHandler {
    fun accept(eventDispatchable: Any)
    suspend fun process(eventDispatchable: Any)
}
