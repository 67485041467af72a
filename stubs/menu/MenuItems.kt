// Stand-in for Compose material's dropdown menu parts.
package menu

import androidx.compose.runtime.Composer
import app.ui.window.ClickableBox
import app.ui.window.DismissableDialog
import app.ui.window.TransitionState
import callbacks.Callback0
import callbacks.Callback2
import composable.ComposableBlock
import interaction.InteractionSource
import layout.ContentPadding
import popup.PopupOptions
import runtime.ComposeRuntimeHelper
import runtime.ComposerImpl
import runtime.MutableValue
import ui.DefaultModifier
import ui.UiModifier
import units.Density

object MenuDefaults {
    val ITEM_PADDING = ContentPadding(16f, 0f)
}

/** Holds where the menu goes; the stand-in popup does no positioning. */
class MenuPositionProvider(val offset: Long, val density: Density, val onPositionCalculated: Callback2)

/** The menu's body: settles the transition and composes the menu content. */
class MenuContentLambda(
    private val transition: TransitionState,
    private val transformOrigin: MutableValue,
    private val modifier: UiModifier?,
    private val content: ComposableBlock?,
    private val changed: Int,
    id: Int
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // Jumps straight to the target and ignores transformOrigin and modifier, unlike Compose's
        // menu content, which animates scale and alpha through the transition.
        transition.current.value = transition.target.value
        content?.invoke(scope, composer, changed)
        return Unit
    }
}

class MenuItemNode {
    var onClick: Callback0? = null
    var enabled = true
    var padding: ContentPadding? = null
    var interactionSource: InteractionSource? = null
}

object MenuItems {
    /** Emits an item node holding [onClick] and the item's options, and composes [content] into it. */
    fun content(
        onClick: Callback0,
        modifier: DefaultModifier?,
        enabled: Boolean,
        padding: ContentPadding?,
        interactionSource: InteractionSource?,
        content: ComposableBlock?,
        composer: Composer,
        changed: Int
    ) {
        val composerImpl = composer as ComposerImpl
        // Only stores the options on a node and ignores modifier, unlike Compose's item, which
        // lays out a clickable row with padding and a minimum height.
        val node = ComposeRuntimeHelper.emitNode(composerImpl) { MenuItemNode() } as MenuItemNode
        node.onClick = onClick
        node.enabled = enabled
        node.padding = padding
        node.interactionSource = interactionSource
        content?.invoke(node, composerImpl, changed)
        composerImpl.end(true)
    }
}

/** Restart block of DismissableDialog. */
class MenuRestartLambda(
    private val expanded: Boolean,
    private val onDismissRequest: Callback0,
    private val modifier: UiModifier?,
    private val offset: Long,
    private val properties: PopupOptions?,
    private val content: ComposableBlock?,
    private val changed: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        DismissableDialog(expanded, onDismissRequest, modifier, offset, properties, content, composer as Composer, this.changed or 1)
        return Unit
    }
}

/** Restart block of ClickableBox. */
class MenuItemRestartLambda(
    private val onClick: Callback0,
    private val modifier: DefaultModifier?,
    private val enabled: Boolean,
    private val padding: ContentPadding?,
    private val interactionSource: InteractionSource?,
    private val content: ComposableBlock?,
    private val changed: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        ClickableBox(onClick, modifier, enabled, padding, interactionSource, content, composer as Composer, this.changed or 1)
        return Unit
    }
}
