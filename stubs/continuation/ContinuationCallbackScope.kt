// Stand-in for the continuation type that compiled suspend functions take.
package continuation

typealias ContinuationCallbackScope = kotlin.coroutines.Continuation<Any?>
