/*
 * Keeps one shared instance that turns connectivity broadcasts into NetworkEvent calls on its
 * listeners. The receiver is registered on the application context when the first listener arrives
 * and unregistered when the last one leaves, so register and unregister must be paired.
 */
package app.bus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.event.NetworkEvent
import app.listener.NetworkListener

/**
 * Tells its registered listeners the network state: at once when a listener registers, and
 * again on every connectivity change while any listener is registered.
 */
class EventBus private constructor() {
    private val listeners = LinkedHashSet<NetworkListener>()
    private var appContext: Context? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val event = currentEvent(context)
            // Iterates a copy so a listener can unregister itself during the callback without
            // breaking the loop.
            listeners.toList().forEach { it.onNetworkChanged(event) }
        }
    }

    fun register(context: Context, listener: NetworkListener) {
        if (listeners.isEmpty()) {
            appContext = context.applicationContext.also {
                it.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
        listeners.add(listener)
        // A second register of the same listener adds nothing to the set but still gets this
        // immediate callback.
        listener.onNetworkChanged(currentEvent(context))
    }

    fun unregister(listener: NetworkListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            appContext?.unregisterReceiver(receiver)
            appContext = null
        }
    }

    private fun currentEvent(context: Context): NetworkEvent {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected, giving state 0; connected gives 1.
        val connected = manager.activeNetworkInfo?.isConnected == true
        return NetworkEvent(NetworkEvent.NetworkState(if (connected) 1 else 0))
    }

    companion object {
        private val instance = EventBus()

        fun getInstance(): EventBus = instance
    }
}
