// Stand-in for AndroidX core's WindowInsetsCompat and its builders.
package insets

import android.view.WindowInsets

class WindowInsetsSnapshot(val insets: WindowInsets?)

/** Builds empty insets. */
open class InsetsBuilderBase {
    /**
     * No setters come before build, unlike AndroidX's builders, which set insets by type.
     */
    open fun build(): WindowInsetsSnapshot = WindowInsetsSnapshot(null)
}

open class InsetsBuilderApi29 : InsetsBuilderBase() {
    override fun build(): WindowInsetsSnapshot = WindowInsetsSnapshot(WindowInsets.Builder().build())
}

open class InsetsBuilderApi30 : InsetsBuilderApi29()

open class InsetsBuilderApi31 : InsetsBuilderApi30()

class InsetsBuilderApi34 : InsetsBuilderApi31()
