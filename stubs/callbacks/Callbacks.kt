// Stand-in for Kotlin's function types as the compiled host code names them.
package callbacks

typealias Callback0 = () -> Any?
typealias Callback1 = (Any?) -> Any?
typealias Callback2 = (Any?, Any?) -> Any?
