// Stand-in for Kotlin's bound function reference class.
package refs

/** Calls the method [name] of [owner] on [receiver]. */
class BoundReference(
    private val arity: Int,
    private val receiver: Any?,
    private val owner: Class<*>,
    private val name: String,
    signature: String,
    flags: Int,
    id: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        owner.methods.first { it.name == name && it.parameterCount == arity }.invoke(receiver, p1)
}
