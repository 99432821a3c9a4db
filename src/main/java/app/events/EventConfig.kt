package app.events

import android.content.Context

/**
 * The app's global event configuration, registered once at start with EventManager.
 */
class EventConfig private constructor(val context: Context) {

    class Builder(private val context: Context) {
        fun build(): EventConfig = EventConfig(context.applicationContext)
    }
}
