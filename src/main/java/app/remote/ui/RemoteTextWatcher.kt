package app.remote.ui

import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import app.bluetooth.hid.CharKeyMap
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RemoteTextWatcher(
    val ignoreChanges: Ref.BooleanRef,
    val activity: MainActivity,
    val charCountView: TextView?,
    val placeholderView: TextView?,
    val lastText: Ref.ObjectRef<String>
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        if (ignoreChanges.element) return
        activity.lastActivity = SystemClock.uptimeMillis()
        val currentText = editable?.toString() ?: ""
        charCountView?.text = "${currentText.length} chars"
        placeholderView?.text = if (currentText.isEmpty()) "Ready to type..." else currentText
        val useBt = activity.shouldUseBluetoothImmediately()

        // Diff against the previous text: delete what changed after the common prefix, then send the new tail
        val prev = lastText.element
        val commonPrefix = prev.zip(currentText).takeWhile { it.first == it.second }.size
        val deleteCount = prev.length - commonPrefix
        val appendedText = currentText.substring(commonPrefix)

        if (deleteCount > 0) {
            if (useBt) repeat(deleteCount) { activity.bluetoothManager.sendKeyPress(0, 0x2A, 25) }
            else repeat(deleteCount) { activity.sendKey("KEY_DEL") }
        }

        if (appendedText.isNotEmpty()) {
            if (useBt) {
                if (appendedText.length == 1) {
                    CharKeyMap.lookup(appendedText[0])?.let { r -> activity.bluetoothManager.sendKeyPress(r.modifier, r.keyCode, 25) }
                } else {
                    activity.bluetoothManager.hidRemote?.let { remote ->
                        remote.scope.launch(Dispatchers.IO) { remote.typeText(appendedText, 25) }
                    }
                }
            } else {
                activity.sendRemoteKey("INPUT_TEXT", mapOf("text" to appendedText, "mode" to "append"))
            }
        }
        lastText.element = currentText
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
