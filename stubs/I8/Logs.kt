// Stand-in for the host's logging helper: hands on to android.util.Log.
package I8

import android.util.Log

object Logs {
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
