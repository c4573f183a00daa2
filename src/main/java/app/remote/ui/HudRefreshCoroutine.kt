package app.remote.ui

import android.widget.TextView
import app.dumpsys.MediaDumpParser
import com.selmelin.remote.MainActivity
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** The stream-stats HUD's refresh loop: [pollStatus] until the dialog clears [active]. */
class HudRefreshCoroutine(
    private val activity: MainActivity,
    private val onlineLabel: TextView,
    private val active: Ref.BooleanRef,
    private val messageLabel: TextView,
    private val parser: MediaDumpParser,
    private val v1: TextView, private val v2: TextView, private val v4: TextView, private val v5: TextView,
    private val v6: TextView, private val v7: TextView, private val v8: TextView, private val v9: TextView,
    private val v10: TextView, private val v11: TextView, private val v12: TextView, private val v13: TextView,
    private val v14: TextView, private val v15: TextView, private val v16: TextView, private val v17: TextView,
    private val v18: TextView, private val v19: TextView, private val v20: TextView, private val v21: TextView,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.pollStatus(
            onlineLabel, messageLabel, parser, v1, v2, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13,
            v14, v15, v16, v17, v18, v19, v20, v21, active,
        )
    }
}
