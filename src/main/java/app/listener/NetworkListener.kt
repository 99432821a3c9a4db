package app.listener

import app.event.NetworkEvent

/** Told the network state by EventBus when it registers and whenever the state changes. */
interface NetworkListener {
    fun onNetworkChanged(networkEvent: NetworkEvent?)
}
