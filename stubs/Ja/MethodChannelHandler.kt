// Stand-in for Flutter's method channel API.
package Ja

class MethodCall(val method: String, val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)
}

interface MethodChannelHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}
