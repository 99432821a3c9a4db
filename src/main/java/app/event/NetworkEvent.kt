package app.event

/** A network state change; status 1 means connected, 0 not connected. */
class NetworkEvent(val networkState: NetworkState) {
    class NetworkState(val status: Int)
}
