/*
 * Forwards to syncTrackedText with the shared change flag and last-text holder, so the sync reads
 * and updates the same state the launcher handed over.
 */
package app.remote.ui

import android.widget.EditText
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

class TextSyncRunnable(
    private val internalTextChangeFlag: Ref.BooleanRef,
    private val editText: EditText,
    private val lastTrackedText: Ref.ObjectRef<String>,
    private val firstView: TextView,
    private val secondView: TextView,
) : Runnable {
    override fun run() {
        MainActivity.syncTrackedText(internalTextChangeFlag, editText, lastTrackedText, firstView, secondView)
    }
}
