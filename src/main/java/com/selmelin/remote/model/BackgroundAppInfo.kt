/*
 * Holds one app's package, label and last-use time, plus mutable selection.
 */
package com.selmelin.remote.model

data class BackgroundAppInfo(
    val packageName: String,
    val appName: String,
    val lastTimeUsed: Long,
    var isSelected: Boolean = false
)
