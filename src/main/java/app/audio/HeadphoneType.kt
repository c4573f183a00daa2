package app.audio

/** Kind of audio output HeadphoneDetector found. */
enum class HeadphoneType { BLUETOOTH, WIRED, USB, NONE }
