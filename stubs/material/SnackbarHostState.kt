// Stand-in for Compose material's snackbar host parts and the Layout emit helpers.
package material

import androidx.compose.runtime.Composer
import compose.snackbar.SnackbarStack
import functions.EffectBlock
import kotlin.coroutines.Continuation
import lambdas.ComposableLambda
import platform.AccessibilityManager
import platform.ViewConfiguration
import runtime.ComposeRuntimeHelper
import runtime.ComposerImpl
import runtime.MutableValue
import runtime.MutableValueState
import runtime.RecomposeScope

class SnackbarHostState {
    /** The snackbar shown now; null while none is. */
    val currentSnackbarDataState: MutableValueState = MutableValue(null)
}

object SnackbarDefaults {
    /** The default snackbar, invoked with (snackbar data, composer, changed). */
    val defaultContent = ComposableLambda({ _, _, _ -> Unit }, 0, true)
}

class SnackbarEntry(val content: ComposableLambda)

class SnackbarEntryState {
    var pendingContent: Any? = null
    var entries = ArrayList<SnackbarEntry>()
    var owner: RecomposeScope? = null
}

/** An entry's body: composes the item content it is invoked with. */
class SnackbarSlotContent(id: Int, private val keys: List<Any?>, private val state: SnackbarEntryState) :
    (Any?, Any?, Any?) -> Any? {
    override fun invoke(itemContent: Any?, composer: Any?, changed: Any?): Any? =
        (itemContent as ComposableLambda).invoke(null, composer, changed)
}

/** Id 0: the item content, for a snackbar's key. Id 1: the restart block of SnackbarStack. */
class SnackbarSlotLambda(private val flags: Int, id: Int) : (Any?, Any?) -> Any?, (Any?, Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        SnackbarStack(composer as Composer, flags or 1)
        return Unit
    }

    // Only the empty key reaches here: SnackbarStack throws while a snackbar is shown.
    override fun invoke(key: Any?, composer: Any?, changed: Any?): Any? = Unit
}

/**
 * Dismisses the shown snackbar when its time is up. SnackbarHost throws before launching it while
 * a snackbar is shown, so it runs only with none to dismiss.
 */
class SnackbarHostEffect(private val accessibilityManager: AccessibilityManager, continuation: Continuation<*>?) :
    EffectBlock {
    override fun run() {}
}

object LayoutEmitHelper {
    /** Sets the view configuration on the current node and returns the updater. */
    fun applyViewConfiguration(
        composer: Composer,
        viewConfiguration: ViewConfiguration,
        setter: (node.LayoutNode, Any?) -> Unit,
        updater: Composer
    ): Composer {
        ComposeRuntimeHelper.updateNode(composer as ComposerImpl, setter, viewConfiguration)
        return updater
    }

    /** Runs the materializer on the updater, then opens the content group [key]. */
    fun invokeMaterializer(changed: Int, materializer: ComposableLambda, updater: Composer, composer: Composer, key: Int) {
        materializer(updater, composer, changed)
        (composer as ComposerImpl).startReplaceableGroup(key)
    }

    /** Closes the groups and node that a Layout opened: one end a flag, true for the node. */
    fun endNodeGroups(composer: Composer, vararg isNode: Boolean) {
        for (node in isNode) (composer as ComposerImpl).end(node)
    }
}
