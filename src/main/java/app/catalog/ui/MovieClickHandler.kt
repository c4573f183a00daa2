/*
 * Acts as a one-argument click callback whose fixed kind picks the action; both resume kinds go
 * through handleResume, which branches on kind a second time.
 */
package app.catalog.ui

import com.selmelin.remote.catalog.MovieCatalogActivity
import app.catalog.ResumeItem
import app.catalog.MovieItem
import app.catalog.CatalogStreamOption

// kind selects the action: 0 stream picked, 1 movie picked, 2 resume item opened, else resume item removed from the watchlist
class MovieClickHandler(private val activity: MovieCatalogActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
            1 -> MovieCatalogActivity.showDetailSheet(activity, item as MovieItem)
            0 -> {
                // The cast throws ClassCastException for any other item type, before the resume
                // section is refreshed or the activity finished.
                item as CatalogStreamOption
                activity.updateResumeSection()
                activity.finish()
            }

            2 -> handleResume(item as ResumeItem)
            else -> handleResume(item as ResumeItem)
        }
    }

    private fun handleResume(resume: ResumeItem) {
        when (kind) {
            2 -> MovieCatalogActivity.showDetailSheet(activity, resume.movie)
            else -> {
                val store = activity.watchlistStore
                val id = resume.movie.id
                // Load, remove and save run under the store's lock, so other code locking on the
                // same store cannot interleave with this read-modify-write; the save happens only
                // if an entry with this id was found.
                synchronized(store) {
                    val list = store.loadWatchlist().toMutableList()
                    if (list.removeAll { it.id == id }) {
                        store.saveWatchlist(list)
                    }
                }
                activity.updateResumeSection()
            }
        }
    }
}
