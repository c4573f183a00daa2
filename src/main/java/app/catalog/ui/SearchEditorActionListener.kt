package app.catalog.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.selmelin.remote.catalog.MovieCatalogActivity

/** The search box's "search" key: searches at once, without the typing pause. */
class SearchEditorActionListener(private val activity: MovieCatalogActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val isSearch = actionId == EditorInfo.IME_ACTION_SEARCH ||
            (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
        if (!isSearch) return false
        activity.loadJob?.cancel()
        activity.searchMovies(view.text.toString().trim())
        return true
    }
}
