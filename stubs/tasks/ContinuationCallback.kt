// Stand-in for kotlinx-coroutines-play-services' task listener.
package tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/** Resumes [continuation] with the task's result, its exception, or a CancellationException. */
class ContinuationCallback<T>(private val continuation: Continuation<Any?>) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val exception = task.exception
        continuation.resumeWith(
            when {
                exception != null -> Result.failure(exception)
                task.isCanceled -> Result.failure(CancellationException("Task $task was cancelled normally."))
                else -> Result.success(task.result)
            }
        )
    }
}
