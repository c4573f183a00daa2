package app.adb

/** State of the ADB link to the TV. */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR,
    UNAUTHORIZED,
}
