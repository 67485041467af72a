// Stand-in for Compose's growable vector of items.
package collection

import listwrap.ListWrapper

class ItemList {
    var content: Array<Any?> = arrayOfNulls(16)
        private set
    var size = 0
        private set
    /**
     * Nothing sets this here, unlike MutableVector, whose asMutableList builds and caches it.
     */
    var listView: ListWrapper? = null

    fun add(item: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        content[size++] = item
    }

    fun isEmpty(): Boolean = size == 0

    fun removeAt(index: Int): Any? {
        val item = content[index]
        System.arraycopy(content, index + 1, content, index, size - index - 1)
        content[--size] = null
        return item
    }
}
