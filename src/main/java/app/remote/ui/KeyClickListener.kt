/*
 * Turns keyboard-panel taps into remote key events. Each tap gives click feedback, clears the
 * tracked input through MainActivity.resetTrackedInput (field, last tracked text, preview and
 * count labels), and then sends one key or command. The three secondary constructors only reorder
 * the shared refs and, for the clear and submit buttons, fix the action to 0 or 1, so the same
 * fields reach onClick whichever constructor was used.
 */
package app.remote.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Handles the keyboard panel buttons.
 * action: 0 clear text, 1 enter, 2 up, 3 center, 4 down, anything else back.
 */
internal class KeyClickListener(
    private val activity: MainActivity,
    private val editText: EditText,
    private val isInternalTextChange: Ref.BooleanRef,
    private val lastTrackedText: Ref.ObjectRef<String>,
    private val previewLabel: TextView,
    private val countLabel: TextView,
    private val action: Int,
) : View.OnClickListener {
    /** The keyboard dialog's navigation keys pass the flag before the field. */
    constructor(
        activity: MainActivity,
        isInternalTextChange: Ref.BooleanRef,
        editText: EditText,
        lastTrackedText: Ref.ObjectRef<String>,
        previewLabel: TextView,
        countLabel: TextView,
        action: Int,
    ) : this(activity, editText, isInternalTextChange, lastTrackedText, previewLabel, countLabel, action)

    /** The clear button (action 0): its refs come text-first. */
    constructor(
        activity: MainActivity,
        editText: EditText,
        lastTrackedText: Ref.ObjectRef<String>,
        isInternalTextChange: Ref.BooleanRef,
        previewLabel: TextView,
        countLabel: TextView,
    ) : this(activity, editText, isInternalTextChange, lastTrackedText, previewLabel, countLabel, 0)

    /** The submit button (action 1, enter). */
    constructor(
        activity: MainActivity,
        editText: EditText,
        isInternalTextChange: Ref.BooleanRef,
        lastTrackedText: Ref.ObjectRef<String>,
        previewLabel: TextView,
        countLabel: TextView,
    ) : this(activity, editText, isInternalTextChange, lastTrackedText, previewLabel, countLabel, 1)

    /**
     * Feedback comes first, before any input is reset or any key is sent.
     */
    override fun onClick(v: View?) {
        activity.performClickFeedback()
        when (action) {
            0 -> {
                // Both values are read before resetTrackedInput runs, because that call is given
                // this same field and ref.
                val hasText = !editText.text.isNullOrEmpty()
                val trackedLength = lastTrackedText.element.length
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                if (activity.isBluetoothHidActive()) {
                    // With tracked text "abc" and a non-empty field, 3 backspaces are sent. With
                    // an empty field, 1 is sent. With a non-empty field but empty tracked text,
                    // coerceAtLeast raises 0 to 1.
                    val count = if (hasText) trackedLength.coerceAtLeast(1) else 1
                    repeat(count) {
                        // HID backspace
                        activity.bluetoothManager.sendKeyPress(0, 42, 25L)
                    }
                } else {
                    // Without Bluetooth HID, a single CLEAR_TEXT command replaces the backspaces.
                    activity.sendRemoteKey("CLEAR_TEXT")
                }
            }
            1 -> {
                // Null text becomes "". Whitespace-only text trims to empty and is not sent, but
                // Enter still is.
                val text = editText.text?.toString()?.trim() ?: ""
                if (text.isNotEmpty()) {
                    activity.sendText(text)
                }
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                // Enter goes out after the text and after the reset, so the TV receives the text
                // before it is submitted.
                activity.sendKey("KEY_ENTER")
            }
            2 -> {
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                activity.sendKey("DPAD_UP")
            }
            3 -> {
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                activity.sendKey("DPAD_CENTER")
            }
            4 -> {
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                activity.sendKey("DPAD_DOWN")
            }
            else -> {
                // Any action outside 0 to 4 falls through to BACK.
                MainActivity.resetTrackedInput(isInternalTextChange, editText, lastTrackedText, previewLabel, countLabel)
                activity.sendKey("BACK")
            }
        }
    }
}
