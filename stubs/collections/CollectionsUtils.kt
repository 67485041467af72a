// Stand-in for Kotlin's collection helpers as compiled callers name them: hands on to Kotlin's.
package collections

object CollectionsUtils {
    fun <T> toMutableList(collection: Collection<T>): MutableList<T> = collection.toMutableList()

    fun <T : Any> filterNotNull(iterable: Iterable<T?>): List<T> = iterable.filterNotNull()
}

object CollectionSizing {
    fun collectionSizeOrDefault(iterable: Iterable<*>, default: Int): Int =
        if (iterable is Collection<*>) iterable.size else default
}
