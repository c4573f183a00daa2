package com.selmelin.remote.model

// ---- Playback Info ----

data class PlaybackInfo(
    val state: String = "IDLE",
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val speed: Float = 1.0f,
    val title: String = "",
    val canSeek: Boolean = true,
    val bufferedMs: Long = 0,
    val ramBufferMb: Int = 0
)
