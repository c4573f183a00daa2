/*
 * One click listener class has two behaviours, chosen by which constructor is used. The (activity,
 * editText) form pastes the trimmed first clipboard item into the input. The (editText, activity)
 * form reads the input as a link and starts installing it onto a TV. If a TV is paired with a
 * stored, non-blank IP, a confirmation dialog shows the device name and IP and offers installing
 * there or choosing another TV; otherwise the manual connect dialog opens. The link is handed on
 * through LambdaAdapter, mode 0 for the confirm dialog and mode 1 for manual connect.
 */
package app.remote.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selmelin.remote.PairingActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PairingPasteClickListener implements View.OnClickListener {
    /**
     * 0 for paste and 1 for install; only the two constructors, whose parameter order differs, set
     * it.
     */
    public final int mode;
    public final EditText input;
    public final PairingActivity activity;

    public PairingPasteClickListener(EditText editText, PairingActivity pairingActivity) {
        this.mode = 1;
        this.input = editText;
        this.activity = pairingActivity;
    }

    @Override
    public final void onClick(View view) {
        int i3 = this.mode;
        ClipData primaryClip = null;
        EditText editText = this.input;
        PairingActivity pairingActivity = this.activity;
        switch (i3) {
            case 0: {
                Intrinsics.checkNotNullParameter(pairingActivity, "this$0");
                // A missing or unexpected clipboard service is treated the same as an empty
                // clipboard.
                Object systemService = pairingActivity.getSystemService("clipboard");
                ClipboardManager clipboardManager;
                if (systemService instanceof ClipboardManager) {
                    clipboardManager = (ClipboardManager) systemService;
                } else {
                    clipboardManager = null;
                }
                if (clipboardManager != null) {
                    primaryClip = clipboardManager.getPrimaryClip();
                }
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    // coerceToText turns non-text clips into text; surrounding whitespace is
                    // trimmed before the check.
                    String pasted = StringsKt.trim(primaryClip.getItemAt(0).coerceToText(pairingActivity).toString()).toString();
                    // Whitespace-only content counts as empty, so "  \n" shows the empty-clipboard
                    // toast.
                    if (!StringsKt.isBlank(pasted)) {
                        editText.setText(pasted);
                        // Puts the caret after the pasted text.
                        editText.setSelection(pasted.length());
                        Toast.makeText(pairingActivity, "Pasted from clipboard", 0).show();
                    } else {
                        Toast.makeText(pairingActivity, "Clipboard is empty", 0).show();
                    }
                } else {
                    Toast.makeText(pairingActivity, "Clipboard is empty", 0).show();
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(pairingActivity, "this$0");
                Editable text = editText.getText();
                String raw;
                String link;
                // A null Editable leaves the link empty, which the blank check below rejects.
                if (text == null || (raw = text.toString()) == null || (link = StringsKt.trim(raw).toString()) == null) {
                    link = "";
                }
                if (StringsKt.isBlank(link)) {
                    Toast.makeText(pairingActivity, "Please paste or enter a GitHub link", 0).show();
                    editText.requestFocus();
                } else {
                    if (pairingActivity.getRemoteApp().authStore.isPaired()) {
                        String pairedTvIp = pairingActivity.getRemoteApp().authStore.getPairedTvIp();
                        // Being paired is not enough: without a stored, non-blank IP, the flow
                        // falls through to manual connect.
                        if (pairedTvIp != null && !StringsKt.isBlank(pairedTvIp)) {
                            String tvIp = pairingActivity.getRemoteApp().authStore.getPairedTvIp();
                            Intrinsics.checkNotNull(tvIp);
                            String pairedTvName = pairingActivity.getRemoteApp().authStore.getPairedTvName();
                            // Fallback label used when no TV name is stored.
                            String deviceName = pairedTvName == null ? "Connected TV" : pairedTvName;
                            LambdaAdapter installAction = new LambdaAdapter(pairingActivity, link, 0);
                            AlertDialog.Builder builder = new AlertDialog.Builder(pairingActivity);
                            builder.setTitle("\ud83d\udcfa Confirm Target TV");
                            builder.setMessage("Install this application onto your currently connected TV?\n\n\u2022 Device: "
                                    + deviceName + "\n\u2022 IP: " + tvIp);
                            // Both buttons share installAction; the neutral one is built from the
                            // activity with mode 3 instead of from the IP.
                            builder.setPositiveButton("Install to This TV", new ConfirmClickListener2(tvIp, installAction));
                            ConfirmClickListener2 selectAnotherListener = new ConfirmClickListener2(pairingActivity, installAction, 3);
                            builder.setNeutralButton("Select Another TV", selectAnotherListener);
                            // Cancel has no listener, so it only closes the dialog.
                            builder.setNegativeButton("Cancel", null);
                            builder.show();
                            return;
                        }
                    }
                    // Reached when no usable paired TV exists; the manual connect dialog receives
                    // the link wrapped in LambdaAdapter mode 1.
                    pairingActivity.showManualConnectDialog(new LambdaAdapter(pairingActivity, link, 1));
                }
                return;
            }
        }
    }

    public PairingPasteClickListener(PairingActivity pairingActivity, EditText editText) {
        this.mode = 0;
        this.activity = pairingActivity;
        this.input = editText;
    }
}
