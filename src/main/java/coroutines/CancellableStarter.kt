@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) =
    try {
        // Unit is the unboxed successful result
        createCoroutineUnintercepted(receiver, completion).interceptedWith(onCancellation).resumeCancellableWith(Result.success(Unit))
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
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }

/**
 * Intercepts this continuation so that [onCancellation] runs when its job is cancelled before the
 * resumption is dispatched (kotlinx-coroutines 1.10 dropped resumeCancellableWith's onCancellation).
 * The cancellable resume then delivers the cancellation as a failure instead of the successful
 * result it was given, and only then is [onCancellation] called, before the failure is passed on.
 */
private fun Continuation<Unit>.interceptedWith(onCancellation: ((cause: Throwable) -> Unit)?): Continuation<Unit> {
    if (onCancellation == null) return intercepted()
    val start = this
    val guarded = object : Continuation<Unit> {
        override val context: CoroutineContext get() = start.context
        override fun resumeWith(result: Result<Unit>) {
            result.exceptionOrNull()?.let(onCancellation)
            start.resumeWith(result)
        }
    }
    return context[ContinuationInterceptor]?.interceptContinuation(guarded) ?: guarded
}
