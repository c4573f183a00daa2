/*
 * Runs one command over the owner's ADB connection inside a timeout and returns its result. A
 * missing connection or any thrown exception becomes a failure.
 */
package app.adb

import app.compat.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

class AdbShellCommand(private val owner: AdbManager, private val timeoutMillis: Long, private val command: String) {
    suspend fun execute(): Result<String?> {
        val dadb = owner.adb ?: return Logger.fail("ADB not connected")
        return try {
            withTimeout(timeoutMillis) {
                (ShellOutputLambda(dadb, command, null) as suspend CoroutineScope.() -> Result<String?>).invoke(this)
            }
        } catch (e: Exception) {
            // A timeout also ends up here, because withTimeout throws
            // TimeoutCancellationException, which is an Exception subclass.
            Result.failure(e)
        }
    }
}
