// Stand-in for the host's view helper interfaces.
package viewtools

import android.view.View

interface MetricsListener

fun interface ViewPredicate {
    fun test(view: View): Boolean
}
