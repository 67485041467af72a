// Stand-in for Compose foundation's Box measure policy.
package foundation

import androidx.compose.runtime.Composer
import ui.Alignments

data class BoxMeasurePolicy(val alignment: Alignments, val propagateMinConstraints: Boolean)

object BoxLayoutHelper {
    /**
     * Unlike Compose, nothing is remembered: composer and changed are ignored.
     */
    fun rememberBoxMeasurePolicy(
        alignment: Alignments,
        propagateMinConstraints: Boolean,
        composer: Composer,
        changed: Int
    ): BoxMeasurePolicy = BoxMeasurePolicy(alignment, propagateMinConstraints)
}
