package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.g_2

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // Unit is the unboxed successful result
        g_2.b(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit, onCancellation)
    } catch (e: Throwable) {
        // A failure while creating or dispatching the coroutine is delivered to completion and
        // then rethrown, so both the coroutine's owner and this caller see it.
        completion.resumeWithException(e)
    }

/**
 * Resumes this continuation with [exception] and rethrows it.
 */
private fun Continuation<*>.resumeWithException(exception: Throwable): Unit {
    // Completion is resumed before the throw, so it gets the failure even when the caller swallows
    // the rethrown exception.
    resumeWith(Result.failure(exception))
    throw exception
}

internal fun Continuation<Unit>.resumeCancellableUnit(completion: Continuation<*>) =
    try {
        g_2.b(intercepted(), Unit, null)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
