package app.theme

import android.content.Context
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp

/** The colour theme the user picked (AuthStore.selectedTheme) and the colours screens take from it. */
object ColorResolver {
    /** Every theme the picker offers; the first is the default for an unknown or missing key. */
    @JvmField
    val entries: List<ThemeOption> = listOf(
        ThemeOption("cyber_cyan", "Cyber Cyan", "Slate and cyan, the default", R.style.Theme_SelmeLinRemote,
            R.color.bg_dark, R.color.surface_dark, R.color.selmelin_accent, R.color.text_primary, false),
        ThemeOption("emerald", "Emerald", "Deep green with mint accents", R.style.Theme_SelmeLinRemote_Emerald,
            R.color.theme_emerald_bg, R.color.theme_emerald_card, R.color.theme_emerald_accent, R.color.text_primary, false),
        ThemeOption("amethyst", "Amethyst", "Night purple with violet accents", R.style.Theme_SelmeLinRemote_Amethyst,
            R.color.theme_amethyst_bg, R.color.theme_amethyst_card, R.color.theme_amethyst_accent, R.color.text_primary, true),
        ThemeOption("sunset", "Sunset", "Warm brown with orange accents", R.style.Theme_SelmeLinRemote_Sunset,
            R.color.theme_sunset_bg, R.color.theme_sunset_card, R.color.theme_sunset_accent, R.color.theme_sunset_text, true),
        ThemeOption("crimson", "Crimson", "Black with red accents", R.style.Theme_SelmeLinRemote_Crimson,
            R.color.theme_crimson_bg, R.color.theme_crimson_card, R.color.theme_crimson_accent, R.color.text_primary, true),
    )

    /** The theme saved under [key], or the default one. */
    @JvmStatic
    fun option(key: String?): ThemeOption = entries.firstOrNull { it.id == key } ?: entries[0]

    /** The style for a theme key. */
    @JvmStatic
    fun themeRes(key: String?): Int = option(key).styleRes

    /** Reads the user's theme again from the settings (it changes with the picker) and returns it. */
    @JvmStatic
    fun refreshColors(context: Context): ThemeOption {
        val app = context.applicationContext as? RemoteApp
        return option(app?.authStore?.selectedTheme)
    }

    @JvmStatic
    fun accentColor(context: Context): Int = context.getColor(refreshColors(context).accentColorRes)

    @JvmStatic
    fun primaryColor(context: Context): Int = accentColor(context)

    @JvmStatic
    fun textColor(context: Context): Int = context.getColor(refreshColors(context).textColorRes)

    /** Other callers' names for [accentColor]. */
    @JvmStatic
    fun getAccentColor(context: Context): Int = accentColor(context)

    @JvmStatic
    fun resolveAccent(context: Context): Int = accentColor(context)
}
