/*
 * Gives the context's main-thread executor (API 28 and later).
 */
package compat

import android.content.Context

import java.util.concurrent.Executor

object MainExecutors {
    fun getMainExecutor(context: Context): Executor = context.mainExecutor
}
