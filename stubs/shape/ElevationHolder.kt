// Stand-in for Compose material's elevation strategies and the view elevation state they keep.
package shape

import compose.snackbar.LayoutStrategy
import elevation.ElevationConfig

class ElevationStrategy(val elevation: Int) : LayoutStrategy

class ElevationStrategyLegacy(val elevation: Int) : LayoutStrategy

class ElevationState(var config: ElevationConfig?, var parentElevation: Float)

class ElevationHolder(val elevation: Float, val state: ElevationState) {
    var totalElevation = elevation
        private set

    fun updateElevation() {
        totalElevation = elevation + state.parentElevation
    }
}
