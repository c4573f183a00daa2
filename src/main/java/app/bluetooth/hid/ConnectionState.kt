package app.bluetooth.hid

enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, SERVER }
