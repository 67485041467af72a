// Stand-in for Compose's semantics nodes and actions.
package semantics

class NodeConfig(val props: Map<Any, Any?>)

class SemanticsNode(val config: NodeConfig)

class NodeEntry(val node: SemanticsNode?)

class NodeAction(val label: String?, val action: Any?)

object NodeActions {
    const val TEXT_SUBSTITUTION = "SetTextSubstitution"
}
