package common

import android.content.Context
import android.content.SharedPreferences

/**
 * The media hub's settings ("selmelin_media_hub": server_port, selected_folder_uri,
 * selected_folder_name). The same role as app.bridge.CompatHolder kind 26, which can't be built
 * (a merge of library-private classes).
 */
class PrefsStore(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE)
}
