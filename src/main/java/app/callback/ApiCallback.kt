package app.callback

import io.reactivex.observers.DisposableObserver

/**
 * The observer the screens subscribe to their API calls; disposable, so a screen can drop it.
 */
abstract class ApiCallback<T> : DisposableObserver<T>()
