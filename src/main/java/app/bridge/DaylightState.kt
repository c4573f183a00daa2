package app.bridge

/** Stands in for appcompat's package-private TwilightManager.TwilightState (MultiHolder kind 1). */
class DaylightState
