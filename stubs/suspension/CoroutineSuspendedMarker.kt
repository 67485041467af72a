// Stand-in for Kotlin's COROUTINE_SUSPENDED as compiled callers name it: hands on to Kotlin's.
package suspension

object CoroutineSuspendedMarker {
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
