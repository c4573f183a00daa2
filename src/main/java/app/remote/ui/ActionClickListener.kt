package app.remote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import app.catalog.ui.StreamPanel
import app.plugins.PluginListController
import app.remote.adapter.AppViewHolder
import app.remote.adapter.SelectableDeviceViewHolder
import app.remote.adapter.TvAppViewHolder
import app.ui2.CleanupOverlay

/**
 * The app's own kinds (0 to 8) of ActionClickListener.java. That file also holds Material's
 * end-icon click listeners merged in by the shrinker (kinds 9 to 11 and the default: the date
 * picker, ClearTextEndIconDelegate, DropdownMenuEndIconDelegate, PasswordToggleEndIconDelegate),
 * which need Material's package-private classes and private fields, so it stays out of the build
 * and its app kinds are here, unchanged. The target must have the type its kind casts it to.
 */
class ActionClickListener(@JvmField val action: Int, @JvmField val target: Any?) : View.OnClickListener {
    override fun onClick(view: View?) {
        val obj = target
        when (action) {
            0 -> (obj as PopupWindow).dismiss()
            // Inverts the current state rather than forcing a value, so repeated clicks alternate.
            1 -> (obj as AppViewHolder).checkBox.let { it.isChecked = !it.isChecked }
            2 -> (obj as TvAppViewHolder).blockSwitch.toggle()
            3 -> (obj as SelectableDeviceViewHolder).selectionCheckBox.let { it.isChecked = !it.isChecked }
            4 -> (obj as StreamPanel).dialog.dismiss()
            5 -> (obj as AlertDialog).dismiss()
            6 -> {
                val context = (obj as CleanupOverlay).context
                // The context must be an Activity. Any failure, such as no app to handle the view
                // intent, is shown as a short toast instead of crashing.
                try {
                    (context as Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://git.example/tv-cleaner")))
                } catch (e: Exception) {
                    Toast.makeText(context as Activity, "Could not open browser: " + e.message, Toast.LENGTH_SHORT).show()
                }
            }
            7 -> (obj as Dialog).dismiss()
            // The controller's dialog (its field job) may not exist yet; then the click does nothing.
            8 -> (obj as PluginListController).job?.dismiss()
            else -> throw IllegalArgumentException("ActionClickListener kind $action is a Material end-icon listener, not the app's")
        }
    }
}
