/*
 * Groups background app entries with system metrics, both having default values.
 */
package com.selmelin.remote.model

data class BackgroundAppData(
    val apps: List<BackgroundAppInfo> = emptyList(),
    val metrics: SystemMetrics = SystemMetrics()
)
