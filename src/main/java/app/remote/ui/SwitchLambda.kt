/*
 * Packs several unrelated one-argument callbacks into one class. The kind chosen at construction
 * selects which branch of invoke runs, and captured is cast to the type that branch needs.
 * Branches either return a Boolean, a string or an element, or perform a side effect and return
 * Unit. An argument or captured value of the wrong type for the kind throws ClassCastException.
 */
package app.remote.ui

import android.util.Log
import android.widget.Toast
import app.adb.TvProcessItem
import app.audio.HeadphoneState
import app.audio.MobileAudioRouter
import app.catalog.CatalogStreamOption
import app.catalog.ResumeItem
import app.catalog.ui.StartTvStreamCoroutine
import app.catalog.ui.StreamPanel
import app.tv.remote.DeliveryMode
import app.tv.remote.DiscoveredTv
import androidx.recyclerview.widget.ItemTouchHelper as ClickHandler
import androidx.recyclerview.widget.RecyclerView.ViewHolder as RecyclerHolder
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.model.BackgroundAppInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Single-argument lambda whose behaviour is selected by [kind]; [captured] is the value it closes over.
 */
class SwitchLambda(val kind: Int, val captured: Any?) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> {
                val holder = o as RecyclerHolder
                // The handler is read from the ObjectRef at call time, so it may be assigned after
                // this lambda is built; a null handler makes the drag a no-op.
                val handler = (captured as Ref.ObjectRef<*>).element as ClickHandler?
                handler?.startDrag(holder)
                Unit
            }
            // Kinds 1, 2 and 6 are equality predicates that match an item against the captured one
            // by package name, pid or movie id respectively.
            1 -> {
                val it = o as BackgroundAppInfo
                val captured = this.captured as BackgroundAppInfo
                it.packageName == captured.packageName
            }
            2 -> {
                val it2 = o as TvProcessItem
                val captured2 = captured as TvProcessItem
                it2.pid == captured2.pid
            }
            3 -> {
                val tv = o as DiscoveredTv
                val activity = captured as PairingActivity
                // runOnUiThread hands the work to the UI thread, so this branch can be called from
                // any thread.
                activity.runOnUiThread(PairingTvTask(activity, tv, 0))
                Unit
            }
            4 -> {
                val state = o as HeadphoneState
                val router = captured as MobileAudioRouter
                Log.i(router.logTag, "Headphone state changed: " + state.deviceName + " (connected=" + state.isConnected + ")")
                // Switch the controller on when headphones connect while it is still off
                if (state.isConnected && !router.spatialEffects.enabledFlow.value) {
                    router.spatialEffects.setSurroundEnabled(true)
                }
                Unit
            }
            5 -> {
                val option = o as CatalogStreamOption
                val panel = captured as StreamPanel
                val deliveryLabel = if (panel.deliveryMode == DeliveryMode.DIRECT_TV) "Direct TV" else "Mobile Cache"
                val movieInfo = panel.movieInfo
                val item = panel.movie
                // With season 2, episode 5 and episode title Pilot, this yields "<movie title> -
                // S2E5: Pilot"; without episode info, only the movie title is used.
                val title = if (movieInfo != null) item.title + " - S" + movieInfo.season + "E" + movieInfo.episode + ": " + movieInfo.title else item.title
                // The episode id takes precedence over the movie id when present.
                val streamId = panel.movieInfo?.id ?: item.id
                Toast.makeText(panel.context, "Dispatching " + option.resolution + " to TV (" + deliveryLabel + ")...", 0).show()
                // The stream starts asynchronously in the panel's scope, so invoke returns before
                // the dispatch finishes.
                panel.scope.launch { panel.StartTvStreamCoroutine(option, title, streamId) }
                Unit
            }
            6 -> {
                val item2 = o as ResumeItem
                val resumeItem = captured as ResumeItem
                item2.movie.id == resumeItem.movie.id
            }
            // An element identical to the captured object is rendered as a fixed label instead of
            // through its toString.
            7 -> if (o === captured) "(this Collection)" else o.toString()
            8 -> (captured as MatchGroupCollection)[(o as Number).toInt()]
            else -> {
                val range = o as IntRange
                val sequence = captured as CharSequence
                // IntRange is inclusive, so last + 1 is the exclusive end; range 2..4 on "abcdef"
                // gives "cde".
                sequence.subSequence(range.first, range.last + 1).toString()
            }
        }
    }
}
