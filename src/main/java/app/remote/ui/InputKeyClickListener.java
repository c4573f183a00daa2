/*
 * Handles the on-screen keys beside the remote's text field. kind selects delete, space, voice
 * input or paste, and every branch first gives click feedback through the activity. Delete, space
 * and paste edit the local EditText. Delete sends "KEY_DEL" to the activity only when the field is
 * already empty. Voice input stores a TextInputCallback on the activity and then launches a
 * speech-recognition intent through the activity's launcher. Paste appends trimmed clipboard text
 * and passes it to markPasteAsTyping.
 */
package app.remote.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class InputKeyClickListener implements View.OnClickListener {

    // kind        : Int   — 0 = DEL, 1 = SPACE, 2 = MIC, otherwise = PASTE
    // activity    : MainActivity
    // inputField  : EditText

    public final int kind;
    public final MainActivity activity;
    public final EditText inputField;

    /**
     * The int selector is the last constructor argument but is stored first. The activity and
     * field are shared by all four behaviours.
     */
    public InputKeyClickListener(MainActivity mainActivity, EditText editText, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.inputField = editText;
    }

    @Override
    public final void onClick(View view) {
        // i is used only by the delete branch.
        int i;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                MainActivity.performClickFeedback(this.activity);
                // A null Editable is treated as the empty string, so an empty field falls through
                // to sending the key.
                Editable text = this.inputField.getText();
                String string = text != null ? text.toString() : null;
                if (string == null) {
                    string = "";
                }
                if (string.length() > 0) {
                    EditText editText = this.inputField;
                    // Example: "abc" has length 3, so take(2) leaves "ab".
                    i = string.length() - 1;
                    editText.setText(StringsKt.take(string, i < 0 ? 0 : i));
                    // The cursor goes to the end of the shortened text. For "abc" it ends at
                    // position 2; max keeps the position at 0 or above.
                    this.inputField.setSelection(Math.max(0, string.length() - 1));
                } else {
                    // Nothing typed locally: forward the delete to the TV
                    this.activity.sendKey("KEY_DEL");
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                MainActivity.performClickFeedback(this.activity);
                Editable text2 = this.inputField.getText();
                String string2 = text2 != null ? text2.toString() : null;
                if (string2 == null) {
                    string2 = "";
                }
                // The space is always appended at the end, whatever the cursor position. Example:
                // "hi" becomes "hi " with the cursor at 3.
                String str = string2 + " ";
                this.inputField.setText(str);
                this.inputField.setSelection(str.length());
                break;
            case 2:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                MainActivity.performClickFeedback(this.activity);
                // The callback is assigned to the activity before the speech intent is launched.
                // It receives this same input field and 0.
                this.activity.remoteClient = new TextInputCallback(this.activity, this.inputField, 0);
                // These are the standard speech-recognizer action and extras, written as literal
                // strings: a free-form language model and a prompt shown to the user.
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                intent.putExtra("android.speech.extra.PROMPT", "Speak search query for TV...");
                // Any exception from launch, such as no app being able to handle the intent, is
                // reported with a toast instead of ending the click with an error.
                try {
                    this.activity.bluetoothHolder.launch(intent);
                } catch (Exception e) {
                    Toast.makeText(this.activity, "Voice recognition not available on this device", 0).show();
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                MainActivity.performClickFeedback(this.activity);
                try {
                    // If the service is not a ClipboardManager, it is treated as absent, and the
                    // paste ends with the "empty" toast.
                    Object systemService = this.activity.getSystemService("clipboard");
                    if (!(systemService instanceof ClipboardManager)) {
                        systemService = null;
                    }
                    ClipboardManager clipboardManager = (ClipboardManager) systemService;
                    String pasted = null;
                    CharSequence clipText = null;
                    if (clipboardManager != null) {
                        ClipData primaryClip = clipboardManager.getPrimaryClip();
                        if (primaryClip != null) {
                            // Only the first item of the primary clip is read. An item with no
                            // text yields null and counts as empty.
                            ClipData.Item itemAt = primaryClip.getItemAt(0);
                            if (itemAt != null) {
                                clipText = itemAt.getText();
                            }
                            if (clipText != null) {
                                String clipString = clipText.toString();
                                if (clipString != null) {
                                    // The text is trimmed, so a clip of only spaces or newlines is
                                    // reported as empty.
                                    pasted = StringsKt.trim(clipString).toString();
                                }
                            }
                        }
                    }
                    // Example: a clip of "  " trims to "", so the toast is shown and the field is
                    // left as it was.
                    if (pasted == null || pasted.length() == 0) {
                        Toast.makeText(this.activity, "Clipboard is empty", 0).show();
                    } else {
                        Editable fieldText = this.inputField.getText();
                        String current = fieldText != null ? fieldText.toString() : null;
                        if (current == null) {
                            current = "";
                        }
                        // The pasted text goes after the existing text. Example: "ab" plus "cd"
                        // gives "abcd" with the cursor at 4.
                        String combined = current + pasted;
                        // markPasteAsTyping receives only the pasted part, and it is called before
                        // the field text changes.
                        MainActivity.markPasteAsTyping(this.activity, pasted);
                        this.inputField.setText(combined);
                        this.inputField.setSelection(combined.length());
                        Toast.makeText(this.activity, "Pasted from clipboard", 0).show();
                    }
                } catch (Exception e2) {
                    Toast.makeText(this.activity, "Could not access clipboard", 0).show();
                }
                break;
        }
    }
}
