// Stand-in for Compose UI's platform types, composition locals and the menu's position callback.
package platform

import android.graphics.Rect
import graphics.TransformOrigin
import runtime.MutableValue

class ViewConfiguration

class AccessibilityManager

/** Keys of the values that a composer provides. */
object CompositionLocals {
    val LocalDensity: Any = "LocalDensity"
    val LOCAL_DENSITY = LocalDensity
    val LocalLayoutDirection: Any = "LocalLayoutDirection"
    val LocalViewConfiguration: Any = "LocalViewConfiguration"
    val LocalAccessibilityManager: Any = "LocalAccessibilityManager"
}

/**
 * Invoked with the parent's and the menu's bounds once the popup is placed: stores in [state] the
 * transform origin at the middle of the part of the menu that lies along the parent.
 */
class StateLambda(private val state: MutableValue, id: Int) : (Any?, Any?) -> Any? {
    override fun invoke(parentBounds: Any?, menuBounds: Any?): Any? {
        val parent = parentBounds as Rect
        val menu = menuBounds as Rect
        state.value = TransformOrigin(
            TransformOrigin.pack(
                pivot(parent.left, parent.right, menu.left, menu.right),
                pivot(parent.top, parent.bottom, menu.top, menu.bottom)
            )
        )
        return Unit
    }

    private fun pivot(parentStart: Int, parentEnd: Int, menuStart: Int, menuEnd: Int): Float = when {
        menuStart >= parentEnd -> 0f
        menuEnd <= parentStart -> 1f
        menuEnd == menuStart -> 0f
        else -> ((maxOf(parentStart, menuStart) + minOf(parentEnd, menuEnd)) / 2 - menuStart).toFloat() / (menuEnd - menuStart)
    }
}
