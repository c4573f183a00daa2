package app.remote.ui

/** The streaming app in front on the TV, as far as the remote's quick actions tell them apart. */
enum class StreamingService {
    DEFAULT,
    AMAZON,
    HOTSTAR,
    YOUTUBE,
}

/** MeshActionClickListener's name for the platform. */
typealias ProfileMode = StreamingService
