/*
 * Runs each task by posting it to a Handler: the main executor before API 28. The number is the
 * role of this shared executor class.
 */
package executors

import android.os.Handler

import java.util.concurrent.Executor

class HandlerExecutor(private val handler: Handler, val role: Int) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
