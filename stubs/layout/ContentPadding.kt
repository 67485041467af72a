// Stand-in for Compose's padding values, modifier materializer and the snackbar host's restart block.
package layout

import androidx.compose.runtime.Composer
import compose.snackbar.SnackbarHost
import lambdas.ComposableLambda
import material.SnackbarHostState
import node.LayoutNode
import runtime.ComposerImpl
import ui.ModifierCompanion

class ContentPadding(val horizontal: Float, val vertical: Float)

object ModifierFactory {
    /** Invoked with (updater, composer, changed): sets [modifier] on the node being emitted. */
    fun materializerOf(modifier: ModifierCompanion): ComposableLambda = ComposableLambda({ updater, _, _ ->
        ((updater as ComposerImpl).currentNode as LayoutNode).modifier = modifier
    }, 0, false)
}

/** Restart block of SnackbarHost. */
class HostContentFactory(
    private val hostState: SnackbarHostState,
    private val modifier: ModifierCompanion,
    private val snackbar: ComposableLambda,
    private val changed: Int,
    id: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        SnackbarHost(hostState, modifier, snackbar, composer as Composer, this.changed or 1)
        return Unit
    }
}
