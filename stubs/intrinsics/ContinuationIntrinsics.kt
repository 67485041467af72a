// Stand-in for Kotlin's coroutine intrinsics as compiled callers name them: hands on to Kotlin's.
package intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

object ContinuationIntrinsics {
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()
}
