/*
 * Posts a TextSyncRunnable to the UI thread when invoked. runOnUiThread runs it at once if already
 * on that thread and queues it otherwise. The flag and last-text holders are passed by reference,
 * so the runnable sees their current values.
 */
package app.remote.ui

import android.widget.EditText
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

class TextSyncLauncher(
    private val activity: MainActivity,
    private val inputField: EditText,
    private val textChangeFlag: Ref.BooleanRef,
    private val lastTextRef: Ref.ObjectRef<String>,
    private val titleView: TextView,
    private val subtitleView: TextView,
) : Function0<Unit> {
    override fun invoke() {
        activity.runOnUiThread(
            app.remote.ui.TextSyncRunnable(
                textChangeFlag,
                inputField,
                lastTextRef,
                titleView,
                subtitleView
            )
        )
    }
}
