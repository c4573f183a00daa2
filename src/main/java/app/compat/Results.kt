@file:JvmName("Results")

package app.compat

/**
 * Boxes a suspend function's outcome as the kotlin.Result its Kotlin callers unwrap: a plain value, or a failure
 * made by kotlin.ResultKt.createFailure. Java can't box a Result itself (its constructor is private).
 */
fun box(value: Any?): Any = Result.success(value)
