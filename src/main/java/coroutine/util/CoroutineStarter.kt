/*
 * Starts suspend lambdas as new coroutines, and resumes existing continuations, through the
 * continuation interceptor, so the first step goes to the dispatcher in the continuation's
 * context. Each call runs inside runCatching. Any throwable raised while creating, intercepting or
 * dispatching is passed to resumeWithException, which fails the given continuation with it.
 */
package coroutine.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * 协程启动与 Continuation 回传的封装。
 */
@OptIn(InternalCoroutinesApi::class)
object CoroutineStarter {

    /**
     * The coroutine is created unintercepted and then wrapped by intercepted(), so
     * resumeCancellableWith hands its first step to completion's dispatcher.
     */
    @InternalCoroutinesApi
    fun <T> startCoroutine(
        block: suspend () -> T,
        completion: Continuation<T>,
    ) {
        runCatching {
            block.createCoroutineUnintercepted(completion)
                .intercepted()
                .resumeCancellableWith(Result.success(Unit))
        }.onFailure { throwable ->
            resumeWithException(completion, throwable)
        }
    }

    /**
     * Works like startCoroutine, but the block runs with receiver as its receiver, and
     * onCancellation is passed unchanged to resumeCancellableWith.
     */
    fun <R, T> startCoroutineWithReceiver(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((Throwable) -> Unit)? = null,
    ) {
        runCatching {
            block.createCoroutineUnintercepted(receiver, completion)
                .intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        }.onFailure { throwable ->
            resumeWithException(completion, throwable)
        }
    }

    /**
     * Resumes completion through its interceptor. A failure is reported to fallbackContinuation,
     * not to completion.
     */
    fun resumeUnitSafely(
        completion: Continuation<Unit>,
        fallbackContinuation: Continuation<*>,
    ) {
        runCatching {
            completion.intercepted().resumeCancellableWith(Result.success(Unit))
        }.onFailure { throwable ->
            resumeWithException(fallbackContinuation, throwable)
        }
    }

    fun resumeWithException(
        continuation: Continuation<*>,
        exception: Throwable,
    ) {
        @Suppress("UNCHECKED_CAST")
        val typed = continuation as Continuation<Any?>
        typed.resumeWithException(exception)
        throw exception
    }
}
