// Stand-in for kotlinx.coroutines' CancellableContinuationImpl, without a parent job.
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Whichever comes first, a resume or getResult, decides whether the call suspends. */
class CancellableContinuation(mode: Int, private val delegate: Continuation<Any?>) : Continuation<Any?> {
    private var outcome: Result<Any?>? = null
    private var suspended = false

    override val context: CoroutineContext get() = delegate.context

    // There is no parent job here to cancel with.
    fun initCancellability() {}

    override fun resumeWith(result: Result<Any?>) {
        synchronized(this) {
            if (!suspended) {
                outcome = result
                return
            }
        }
        delegate.resumeWith(result)
    }

    /** The value if resumed already, else COROUTINE_SUSPENDED, and the delegate is resumed later. */
    fun getResult(): Any? = synchronized(this) {
        val result = outcome
        if (result == null) {
            suspended = true
            COROUTINE_SUSPENDED
        } else {
            result.getOrThrow()
        }
    }
}
