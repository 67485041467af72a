// Stand-in for the Flutter engine's reply to a method call.
package Ia

import Ja.MethodResult

/** Hands a successful result to [receiver], the engine side that sent the call. */
class Reply(private val receiver: (Any?) -> Unit) : MethodResult {
    override fun success(result: Any?) {
        receiver(result)
    }
}
