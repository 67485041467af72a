// Stand-in for Compose's interaction source and the effects that the snackbar code launches.
package interaction

import functions.EffectBlock
import kotlin.coroutines.Continuation
import runtime.MutableValue

class InteractionSource

/** A key type for effects. */
class ScopeHolder

/** When run, sets [flag] to true. */
class VisibilityEffect(key: ScopeHolder, private val flag: MutableValue, continuation: Continuation<*>?) : EffectBlock {
    override fun run() {
        flag.value = true
    }
}
