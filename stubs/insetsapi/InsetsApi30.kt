// Stand-in for AndroidX window's API 30 insets helper.
package insetsapi

import android.app.Activity
import insets.WindowInsetsSnapshot

enum class InsetsApi30 {
    INSTANCE;

    /** The window's current insets. */
    fun currentInsets(activity: Activity): WindowInsetsSnapshot =
        WindowInsetsSnapshot(activity.windowManager.currentWindowMetrics.windowInsets)
}
