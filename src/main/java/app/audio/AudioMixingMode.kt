package app.audio

/**
 * How TV audio on the phone shares the phone's audio output with other apps; persisted by name as
 * audio_mixing_mode. MIX_BOTH takes no audio focus, AUTO_DUCK lowers the TV audio on a transient
 * focus loss, FOCUS_TV takes focus for the TV audio alone.
 */
enum class AudioMixingMode { MIX_BOTH, AUTO_DUCK, FOCUS_TV }
