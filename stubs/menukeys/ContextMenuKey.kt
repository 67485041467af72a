// Stand-in for Compose foundation's traversal key of context menu nodes.
package menukeys

enum class ContextMenuKey { INSTANCE }
