// Stand-in for the direct executor of kotlinx-coroutines-play-services.
package executors

import java.util.concurrent.Executor

/** Runs each command on the calling thread. */
enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
