package f4

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

/** The app's in-memory call log, touched only from [Executors.executor]. */
object CallLog {
    val text = StringBuilder()
}

object Executors {
    /** One thread, so a read queued after writes sees them. */
    val executor: ExecutorService = java.util.concurrent.Executors.newSingleThreadExecutor()
}

/** Returns the call log and empties it. */
class ReadTask(private val kind: Int) : Callable<String> {
    override fun call(): String {
        val log = CallLog.text.toString()
        CallLog.text.setLength(0)
        return log
    }
}
