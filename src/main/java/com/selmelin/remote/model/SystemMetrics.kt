/*
 * Carries CPU and RAM usage as whole numbers, each zero by default.
 */
package com.selmelin.remote.model

data class SystemMetrics(
    val cpuPercent: Int = 0,
    val ramPercent: Int = 0,
    val usedRamMb: Int = 0,
    val totalRamMb: Int = 0
)
