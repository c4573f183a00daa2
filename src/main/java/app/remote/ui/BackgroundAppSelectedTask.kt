package app.remote.ui

import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import app.remote.adapter.BackgroundAppAdapter
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.BackgroundAppInfo
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** SelectionHandler kind 0's job: closes the one background app tapped ([closeBackgroundApp]). */
class BackgroundAppSelectedTask(
    private val progressBar: ProgressBar,
    private val activity: MainActivity,
    private val app: BackgroundAppInfo,
    private val allApps: List<BackgroundAppInfo>,
    private val adapterRef: Ref.ObjectRef<Any?>,
    private val appCountText: TextView,
    private val emptyState: TextView,
    private val closeSelectedButton: Button,
    private val selectAllCheck: CheckBox,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        closeBackgroundApp(
            progressBar, activity, app, allApps as MutableList<BackgroundAppInfo>,
            adapterRef as Ref.ObjectRef<BackgroundAppAdapter>, appCountText, emptyState, closeSelectedButton, selectAllCheck,
        )
    }
}
