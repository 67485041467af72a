// Stand-in for AndroidX core's ViewCompat.
package viewcompat

import android.view.View

object ViewCompatHelper {
    fun getElevation(view: View): Float = view.elevation
}
