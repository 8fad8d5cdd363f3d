package executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs background work on a small fixed pool of worker threads. */
class TaskExecutor private constructor() {
    private val pool: ExecutorService = Executors.newFixedThreadPool(4)

    fun execute(task: Runnable) = pool.execute(task)

    companion object {
        private val shared by lazy { TaskExecutor() }

        @JvmStatic
        fun getInstance(): TaskExecutor = shared

        @JvmStatic
        fun get(): TaskExecutor = shared
    }
}
