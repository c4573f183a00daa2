package app.theme

import android.content.Context
import com.selmelin.remote.R

/** The colour theme the user picked (AuthStore.selectedTheme) and the colours screens take from it. */
object ColorResolver {
    /** The style for a theme key; the app ships one theme, which every key gets. */
    @JvmStatic
    fun themeRes(key: String?): Int = R.style.Theme_SelmeLinRemote

    @JvmStatic
    fun accentColor(context: Context): Int = context.getColor(R.color.selmelin_accent)

    @JvmStatic
    fun primaryColor(context: Context): Int = context.getColor(R.color.selmelin_accent)

    @JvmStatic
    fun textColor(context: Context): Int = context.getColor(R.color.text_primary)
}
