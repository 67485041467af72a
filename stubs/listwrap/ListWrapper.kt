// Stand-in for Compose's List view over an item vector.
package listwrap

import collection.ItemList

class ListWrapper(private val items: ItemList) : AbstractList<Any?>() {
    override val size: Int get() = items.size

    override fun get(index: Int): Any? = items.content[index]
}
