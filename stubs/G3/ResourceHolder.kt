// Stand-in for Glide's resource holder and the Crashlytics feature flags.
package G3

class ResourceHolder<T>(private val value: T) {
    fun get(): T = value
}

class FeatureFlags(val collectReports: Boolean, val collectAnrs: Boolean, val collectBuildIds: Boolean)
