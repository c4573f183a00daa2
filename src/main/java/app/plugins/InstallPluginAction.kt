/*
 * Fetches plugin info for a URL through the controller's client, then restores the install
 * controls and reports the outcome in a toast. On success it clears the URL field and has the
 * controller reload the list into the given views. On failure the list is left as it was.
 */
package app.plugins

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

class InstallPluginAction(
    private val controller: PluginListController,
    private val url: String,
    private val progressBar: ProgressBar,
    private val installButton: Button,
    private val urlInput: EditText,
    private val pluginsCountView: TextView,
    private val loadingBar: ProgressBar,
    private val emptyLayout: LinearLayout,
    private val pluginsList: RecyclerView,
) {
    suspend operator fun invoke() {
        val result = controller.getRepository().fetchPluginInfo(url)

        // The spinner is hidden and the button re-enabled before the branch, so both success and
        // failure leave the form usable again.
        progressBar.visibility = View.GONE
        installButton.setEnabled(true)

        if (result.isSuccess) {
            val info = result.getOrNull()
            if (info != null && info.requiresCompanionInstall) {
                val cName = info.companionName
                // A blank companion name, including one made only of spaces, falls back to the
                // generic label.
                val name = (if (cName.isBlank()) "Companion Player" else cName)
                Toast.makeText(controller.getContext(), "🧩 " + name + " prompted on TV.\nPlease confirm installation with TV remote!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(controller.getContext(), "✅ Plugin installed on Example Display!", Toast.LENGTH_LONG).show()
            }
            urlInput.getText().clear()
            controller.refresh(pluginsCountView, loadingBar, emptyLayout, pluginsList)
        } else {
            val e = result.exceptionOrNull()
            // The exception's message is shown when present; otherwise a fixed text is used, so
            // the toast never reads "null".
            Toast.makeText(controller.getContext(), "❌ Install failed: " + (if (e?.message != null) e.message else "Installation failed"), Toast.LENGTH_LONG).show()
        }
    }
}
