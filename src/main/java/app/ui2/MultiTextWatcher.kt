package app.ui2

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.catalog.ui.DelayedStatusCoroutine
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.launch

/**
 * Text watcher chosen by kind. Kind 2 is the catalog's search box: every change cancels the
 * running search; text searches after a 500 ms pause in typing (DelayedStatusCoroutine) and shows
 * the clear button; an emptied box shows the current category again and hides the button.
 */
class MultiTextWatcher(private val kind: Int, private val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            2 -> {
                val activity = target as MovieCatalogActivity
                val query = s?.toString()?.trim().orEmpty()
                activity.loadJob?.cancel()
                if (query.isEmpty()) {
                    activity.btnClearSearch.visibility = View.GONE
                    activity.loadCategory()
                } else {
                    activity.btnClearSearch.visibility = View.VISIBLE
                    activity.loadJob = activity.scope.launch { activity.DelayedStatusCoroutine(query) }
                }
            }
            else -> throw IllegalArgumentException("No text watcher kind $kind")
        }
    }
}
