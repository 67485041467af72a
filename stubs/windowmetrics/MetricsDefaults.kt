// Stand-in for AndroidX window's metrics constants.
package windowmetrics

object MetricsDefaults {
    const val DEFAULT_MODE = 0
}
