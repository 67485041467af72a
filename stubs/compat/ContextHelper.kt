// Stand-in for AndroidX core's context compat helper.
package compat

import android.content.Context

object ContextHelper {
    fun getOpPackageName(context: Context): String = context.opPackageName
}
