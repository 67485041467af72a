// Stand-in for Compose UI's modifier node tree and layout nodes.
package node

import callbacks.Callback1

/** A node of the tree: its traversal key, the menu components and filters it adds, and its children. */
class TreeNode(
    val key: Any?,
    val components: List<Any?> = emptyList(),
    val filters: List<Callback1> = emptyList(),
    val children: List<TreeNode> = emptyList()
)

object NodeTraversal {
    /** Visits, depth first, every descendant of [root] whose key is [key]. */
    fun visitDescendants(root: TreeNode, key: Any?, visitor: Callback1) {
        for (child in root.children) {
            if (child.key == key) visitor(child)
            visitDescendants(child, key, visitor)
        }
    }
}

class LayoutNode {
    var measurePolicy: Any? = null
    var density: Any? = null
    var layoutDirection: Any? = null
    var viewConfiguration: Any? = null
    var modifier: Any? = null
}

typealias ComposeNodeSlot = () -> Any

object ComposeNodeFactories {
    val Constructor: ComposeNodeSlot = { LayoutNode() }
    val SetMeasurePolicy: (LayoutNode, Any?) -> Unit = { node, value -> node.measurePolicy = value }
    val SetDensity: (LayoutNode, Any?) -> Unit = { node, value -> node.density = value }
    val SetLayoutDirection: (LayoutNode, Any?) -> Unit = { node, value -> node.layoutDirection = value }
    val SetViewConfiguration: (LayoutNode, Any?) -> Unit = { node, value -> node.viewConfiguration = value }
}
