// Stand-in for Compose's view that hosts semantics nodes for translation.
package translation

import semantics.NodeEntry

class TranslationHost(private val nodes: Map<Int, NodeEntry>) {
    /** The semantics nodes by virtual view id. */
    fun currentNodes(): Map<Int, NodeEntry> = nodes
}
