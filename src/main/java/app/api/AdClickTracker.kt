package app.api

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the screens' pending Rx calls so that they can be disposed together.
 */
object AdClickTracker {
    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun register(disposable: Disposable) = add(disposable)

    fun track(disposable: Disposable) = add(disposable)

    fun addAdClick(disposable: Disposable) = add(disposable)

    /** Disposes every call held so far; the holder stays usable. */
    fun clear() {
        disposables.clear()
    }

    fun reset() = clear()

    fun dispose() = clear()
}
