package app.theme

/**
 * One colour theme of the remote, as the theme picker lists it. [styleRes] is the activity theme
 * MainActivity and PairingActivity set before inflating; the colour resources are its swatches
 * (background, card, accent, text). Premium themes apply only with Pro access
 * (ThemeApplyClickListener).
 */
class ThemeOption(
    @JvmField val id: String,
    @JvmField val label: String,
    @JvmField val description: String,
    @JvmField val styleRes: Int,
    @JvmField val backgroundColorRes: Int,
    @JvmField val cardColorRes: Int,
    @JvmField val accentColorRes: Int,
    @JvmField val textColorRes: Int,
    @JvmField val isPremium: Boolean,
)
