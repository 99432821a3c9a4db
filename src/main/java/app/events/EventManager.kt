/*
 * One shared instance from getDefault(); register() overwrites config, which stays null until
 * first called.
 */
package app.events

/**
 * Holds the registered global EventConfig.
 */
class EventManager private constructor() {
    var config: EventConfig? = null
        private set

    fun register(config: EventConfig) {
        this.config = config
    }

    companion object {
        private val instance = EventManager()

        fun getDefault(): EventManager = instance
    }
}
