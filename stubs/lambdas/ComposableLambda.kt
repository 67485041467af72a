// Stand-in for Compose's composable lambdas and the lambda classes the Kotlin compiler merges.
package lambdas

import androidx.compose.runtime.Composer
import callbacks.Callback1
import menubuilder.MenuBuilder
import node.TreeNode

/** A composable taking (scope or item, composer, changed); calls [body]. */
class ComposableLambda(
    private val body: (Any?, Any?, Any?) -> Any?,
    val key: Int,
    val tracked: Boolean
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = body(p1, p2, p3)
}

object ComposableLambdaFactory {
    fun composableLambda(composer: Composer, key: Int, block: (Any?, Any?, Any?) -> Any?): ComposableLambda =
        ComposableLambda(block, key, true)
}

/**
 * Built as (builder, 11): adds a menu component to the builder. Built as (addComponent, addFilter):
 * visits a tree node and hands its components and filters to the two.
 */
class MergedLambda(private val first: Any?, private val second: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (second is Int) {
            (first as MenuBuilder).components.add(p1)
        } else {
            val node = p1 as TreeNode
            node.components.forEach { (first as Callback1)(it) }
            node.filters.forEach { (second as Callback1)(it) }
        }
        return Unit
    }
}
