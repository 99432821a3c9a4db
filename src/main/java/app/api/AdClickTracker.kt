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

    /**
     * The adapters call these right before they open an ad or an article, leaving the screen:
     * the screen's pending calls are disposed, as with clear().
     */
    fun track() = clear()

    fun trackClick() = clear()

    fun recordClick() = clear()

    fun registerClick() = clear()
}
