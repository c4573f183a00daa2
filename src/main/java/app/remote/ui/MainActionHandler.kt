/*
 * Serves as one callback type for several callers, with actionType fixed at construction choosing
 * what invoke does with its argument. The argument's type must match the action, such as a view
 * holder for 0 or a Boolean for 2, or the cast throws. Only action 5 returns a value, the app
 * icon. The others return Unit.
 */
package app.remote.ui

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView.ViewHolder as RecyclerHolder
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.DeckPanelItem
import com.selmelin.remote.model.TvAppItem

class MainActionHandler(
    private val activity: MainActivity,
    private val actionType: Int,
) : Function1<Any, Any?> {
    override fun invoke(item: Any): Any? {
        when (actionType) {
            0 -> {
                val holder = item as RecyclerHolder
                activity.deckTouchHelper.startDrag(holder)
            }
            1 -> {
                // The cast only checks the type; the item itself is not used.
                item as DeckPanelItem
                activity.refreshDeckPanel()
            }
            2 -> {
                val changed = item as Boolean
                onToggleChanged(changed)
            }
            3 -> {
                val error = item as String
                Toast.makeText(activity, "Audio Routing Error: $error", Toast.LENGTH_LONG).show()
            }
            4 -> {
                val selected = item as List<String>
                // The chosen package names are sent under the key packages.
                MainActivity.sendRemoteKey(activity, "CLEAN_YOUR_TV_DEBLOAT", mapOf("packages" to selected))
            }
            5 -> {
                val tvApp = item as TvAppItem
                return activity.getAppIcon(tvApp)
            }
            else -> {
                val active = item as Boolean
                onToggleChanged(active)
            }
        }
        return Unit
    }

    /**
     * Both branches and both flag values call refreshDeckPanel, so the Boolean has no effect on
     * the result.
     */
    private fun onToggleChanged(active: Boolean) {
        when (actionType) {
            2 -> {
                if (active) activity.refreshDeckPanel() else activity.refreshDeckPanel()
            }
            else -> {
                if (active) activity.refreshDeckPanel() else activity.refreshDeckPanel()
            }
        }
    }
}
