package app.platform

/** Strength of the haptic feedback a control gives. */
enum class FeedbackType {
    CLICK,
    HEAVY_CLICK,
}
