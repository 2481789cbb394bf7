/*
 * Starts suspend lambdas so that their first step runs on the calling thread, without a
 * dispatcher. The two start functions apply completion's thread context around that step and
 * restore it afterwards. They then pass an immediate value or exception to the continuation
 * returned by probeCoroutineCreated. The two result functions run the block with a ScopeCoroutine
 * as its continuation. They return COROUTINE_SUSPENDED or the unboxed final state, and throw a
 * failure, with stack-trace recovery when it is enabled.
 */
package coroutine.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object UndispatchedStarter {

    fun <T> startUndispatched(
        block: suspend () -> T,
        completion: Continuation<T>,
    ) {
        // Every later resume goes to probeCompletion rather than to completion, so the coroutine
        // is reported as created and finished to debug probes.
        val probeCompletion = probeCoroutineCreated(completion)
        val result = runCatching {
            val context = completion.context
            // The thread context elements of completion are installed for the synchronous first
            // step. The finally block restores the previous values even when the block throws.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(probeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        }.getOrElse { throwable ->
            probeCompletion.resumeWithException(throwable)
            // A throw during the first step completes the coroutine exceptionally. The return
            // skips the normal resume below, so probeCompletion is resumed only once.
            return
        }
        // COROUTINE_SUSPENDED means the block will resume probeCompletion itself later. Any other
        // value is the synchronous result and is delivered here.
        if (result !== kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) {
            probeCompletion.resume(result as T)
        }
    }

    /**
     * Works the same as startUndispatched, except that receiver is passed as the block's receiver.
     */
    fun <T, R> startUndispatchedWithReceiver(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
    ) {
        val probeCompletion = probeCoroutineCreated(completion)
        val result = runCatching {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        }.getOrElse { throwable ->
            probeCompletion.resumeWithException(throwable)
            return
        }
        if (result !== kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) {
            probeCompletion.resume(result as T)
        }
    }

    fun <T, R> undispatchedResult(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T,
    ): Any? {
        // A synchronous throw is wrapped in CompletedExceptionally, so it takes the same
        // completion path as a returned value.
        val result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) {
            return kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        }

        // makeCompletingOnce moves the coroutine towards completion. COMPLETING_WAITING_CHILDREN
        // means children are still running; the final state will reach uCont later, so the caller
        // must suspend.
        val afterResume = coroutine.makeCompletingOnce(result)
        if (afterResume == COMPLETING_WAITING_CHILDREN) {
            return kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        }
        if (afterResume is CompletedExceptionally) {
            val cause = afterResume.cause
            val uCont = coroutine.uCont
            // When RECOVER_STACK_TRACES is on and uCont is a stack frame, the thrown cause has the
            // caller's frames recovered. Otherwise the raw cause is thrown.
            throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
        }

        // unboxState turns the internal completion state back into the plain value of type T.
        return afterResume.unboxState()
    }

    /**
     * Works like undispatchedResult, but a cancellation caused by this coroutine's own timeout
     * does not throw by itself.
     */
    fun <T, R> undispatchedResultTimeoutAware(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T,
    ): Any? {
        val result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) {
            return kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
        }

        return when (val afterResume = coroutine.makeCompletingOnce(result)) {
            COMPLETING_WAITING_CHILDREN -> kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
            is CompletedExceptionally -> {
                val cause = afterResume.cause
                // 由本协程自身超时引起的取消不抛出，仅在原结果本身异常时抛出
                if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                    // For example, if the block returned a value and this coroutine's timeout then
                    // fired, result is not CompletedExceptionally, nothing is thrown, and result
                    // is returned. If the block itself threw, its own exception is thrown, not the
                    // timeout.
                    if (result is CompletedExceptionally) {
                        val uCont = coroutine.uCont
                        throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(result.cause, uCont) else result.cause
                    }
                } else {
                    // This branch covers any cause other than this coroutine's own timeout,
                    // including a timeout belonging to another coroutine, and rethrows it.
                    val uCont = coroutine.uCont
                    throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
                }
                // This point is reached only for this coroutine's own timeout with a
                // non-exceptional result. The result is returned exactly as the block produced it,
                // without unboxing.
                result
            }

            else -> afterResume.unboxState()
        }
    }
}
