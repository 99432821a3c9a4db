package app.callback

import io.reactivex.observers.DisposableObserver

/**
 * The observer the screens subscribe to their API calls; disposable, so a screen can drop it.
 * A reply reaches onResponse and onSuccess (screens override one of them), completion onFinish.
 */
abstract class ApiCallback<T : Any> : DisposableObserver<T>() {
    override fun onNext(t: T) {
        onResponse(t)
        onSuccess(t)
    }

    open fun onResponse(t: T) {}

    open fun onSuccess(result: T) {}

    override fun onComplete() {
        onFinish()
    }

    open fun onFinish() {}
}
