package app.audio

/**
 * Spatial surround mode. SpatialSurroundEngine.updateStatus branches on the ordinal, so the order
 * matters; the name is what gets persisted as spatial_surround_mode.
 */
enum class AudioRouteState { CINEMA_3D, DIALOGUE_3D, STEREO }
