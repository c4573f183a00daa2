package app.tv.remote

/** Runs stubs/TvCompanionServer.java on 127.0.0.1 ([requestedPort], or a free port when 0) with [token] paired. */
class TvStandIn(token: String, requestedPort: Int = 0) : StandInProcess("TvCompanionServer", requestedPort, "--token", token)
