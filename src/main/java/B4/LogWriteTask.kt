package B4

import f4.CallLog

/** Appends [text] to the app's in-memory call log; run it on f4.Executors.executor. */
class LogWriteTask(private val text: String, private val kind: Int) : Runnable {
    override fun run() {
        CallLog.text.append(text)
    }
}
