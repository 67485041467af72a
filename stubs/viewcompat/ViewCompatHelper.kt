// Stand-in for AndroidX core's ViewCompat.
package viewcompat

import android.view.View
import java.util.WeakHashMap

object ViewCompatHelper {
    fun getElevation(view: View): Float = view.elevation
}

object ViewCompatStore {
    val viewMap = WeakHashMap<View, Any?>()
}
