// Stand-in for Compose UI's Popup: a node in the stand-in composer that does no positioning.
package popup

import androidx.compose.runtime.Composer
import callbacks.Callback0
import composable.ComposableBlock
import menu.MenuPositionProvider
import runtime.ComposeRuntimeHelper
import runtime.ComposerImpl

class PopupOptions(val flags: Int, val mask: Int)

class PopupNode {
    var positionProvider: MenuPositionProvider? = null
    var onDismissRequest: Callback0? = null
    var properties: PopupOptions? = null
}

object Popups {
    /** Emits a popup node holding the callback, properties and position provider, and composes [content] into it. */
    fun show(
        positionProvider: MenuPositionProvider,
        onDismissRequest: Callback0,
        properties: PopupOptions?,
        content: ComposableBlock,
        composer: Composer,
        changed: Int,
        defaults: Int
    ) {
        val composerImpl = composer as ComposerImpl
        val node = ComposeRuntimeHelper.emitNode(composerImpl) { PopupNode() } as PopupNode
        node.positionProvider = positionProvider
        node.onDismissRequest = onDismissRequest
        node.properties = properties
        content(node, composerImpl, changed)
        composerImpl.end(true)
    }
}
