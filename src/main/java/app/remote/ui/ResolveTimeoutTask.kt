package app.remote.ui

import android.widget.EditText
import com.selmelin.remote.MainActivity

/**
 * Posted to the UI thread. Kind 1 (SendCommandAction): the TV refused a command for the licence,
 * so the purchase prompt for it is shown; first = activity, second = feature name, third = tier.
 * Kind 2 (TextInputCallback 0): recognised speech goes into the keyboard field; first = text,
 * second = the field.
 */
class ResolveTimeoutTask(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (kind == 2) {
            val field = second as EditText
            val spoken = first as String
            val current = field.text?.toString().orEmpty()
            val text = if (current.isBlank()) spoken else "$current $spoken"
            // The field's watcher sends the added words to the TV.
            field.setText(text)
            field.setSelection(text.length)
        } else {
            (first as MainActivity).requireFeature(second as String, third as String)
        }
    }
}
