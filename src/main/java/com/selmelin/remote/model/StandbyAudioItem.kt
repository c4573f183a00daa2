/*
 * Data holder for one audio recording event by a client package.
 */
package com.selmelin.remote.model

data class StandbyAudioItem(
    val timestamp: Long,
    val clientPackageName: String,
    val audioSource: Int,
    val sourceName: String
)
