// Stand-in for Compose foundation's context menu builder.
package menubuilder

import callbacks.Callback1
import collection.ItemList

class MenuBuilder {
    val components = ItemList()
    val filters = ItemList()

    fun addFilter(filter: Callback1) {
        filters.add(filter)
    }
}
