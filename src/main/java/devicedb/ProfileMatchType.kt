package devicedb

/** How a TV was matched to a profile of the TV profile database, from the most to the least specific. */
enum class ProfileMatchType {
    EXACT_MODEL,
    SERIES_MATCH,
    BRAND_FALLBACK,
    GENERIC_FALLBACK,
}
