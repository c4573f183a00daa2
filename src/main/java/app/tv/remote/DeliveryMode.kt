package app.tv.remote

/** How a catalog stream reaches the TV: the TV fetches it itself, or the phone relays it from its cache. */
enum class DeliveryMode {
    DIRECT_TV,
    MOBILE_CACHE,
}
