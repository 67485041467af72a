// Stand-in for Compose's composable lambda names as the menu code uses them.
package composable

import androidx.compose.runtime.Composer
import lambdas.ComposableLambda
import lambdas.ComposableLambdaFactory

typealias ComposableBlock = ComposableLambda

object ComposableBlocks {
    fun create(composer: Composer, key: Int, block: (Any?, Any?, Any?) -> Any?): ComposableBlock =
        ComposableLambdaFactory.composableLambda(composer, key, block)
}
