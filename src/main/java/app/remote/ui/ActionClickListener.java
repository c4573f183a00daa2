/*
 * One click listener class serves many small click actions. The constructor stores an integer kind
 * and a target object, and onClick switches on the kind, casts the target to the type that kind
 * expects, and runs one step. Steps include dismissing a popup or dialog, flipping a checkbox or
 * switch, opening a web page, clearing a search field, or toggling password visibility. Kind and
 * target must agree: a mismatched pair fails with ClassCastException at click time, not at
 * construction. Any kind above 11, or a negative kind, falls to the password toggle.
 */
package app.remote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.catalog.ui.StreamPanel;
import app.plugins.PluginListController;
import app.remote.adapter.AppViewHolder;
import app.remote.adapter.SelectableDeviceViewHolder;
import app.remote.adapter.TvAppViewHolder;
import app.ui2.CleanupOverlay;
import app.widget.ActionItem;
import app.widget.PasswordToggleHolder;
import app.widget.SearchFieldHolder;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 11 map to helpers or direct calls, and every
     * other value runs the password-visibility toggle.
     */
    public final int action;
    /**
     * Object acted on; its runtime type must match what the branch for action casts it to, and it
     * must not be null where a null check is made.
     */
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                dismissPopup(obj);
                return;
            case 1:
                toggleAppCheckBox(obj);
                return;
            case 2:
                toggleTvAppSwitch(obj);
                return;
            case 3:
                toggleDeviceCheckBox(obj);
                return;
            case 4:
                dismissStreamPanelDialog(obj);
                return;
            case 5:
                ((AlertDialog) obj).dismiss();
                return;
            case 6:
                openProjectPage(obj);
                return;
            case 7:
                dismissDialog(obj);
                return;
            case 8:
                dismissPluginDialog(obj);
                return;
            case 9:
                handleDatePickerClick(obj);
                return;
            case 10:
                clearSearchField(obj);
                return;
            case 11:
                ((ActionItem) obj).performAction();
                return;
            default:
                // Password toggle: switches between masked and plain text while keeping the caret
                // where it was.
                PasswordToggleHolder holder = (PasswordToggleHolder) obj;
                EditText editText = holder.editText;
                if (editText != null) {
                    // The caret offset is saved before the switch and restored after it, so a
                    // caret at 5 stays at 5.
                    int selectionEnd = editText.getSelectionEnd();
                    EditText current = holder.editText;
                    // A PasswordTransformationMethod means the text is masked, so clearing it
                    // reveals the text; any other method, or none, means the text is visible, so
                    // masking is applied.
                    if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        holder.editText.setTransformationMethod(null);
                    } else {
                        holder.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd returns -1 when there is no selection, so the restore is
                    // skipped instead of passing an invalid offset.
                    if (selectionEnd >= 0) {
                        holder.editText.setSelection(selectionEnd);
                    }
                    // Reached only when the holder has an EditText, after the masking has already
                    // changed.
                    holder.refreshState();
                }
                return;
        }
    }

    private static void dismissPopup(Object obj) {
        PopupWindow popupWindow = (PopupWindow) obj;
        Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
        popupWindow.dismiss();
    }

    private static void toggleAppCheckBox(Object obj) {
        Intrinsics.checkNotNullParameter((AppViewHolder) obj, "$holder");
        CompoundButton compoundButton = ((AppViewHolder) obj).checkBox;
        // Toggles by setting the inverse of the current state, so the button's change listener
        // fires just as it would for a normal tap.
        compoundButton.setChecked(!compoundButton.isChecked());
    }

    private static void toggleTvAppSwitch(Object obj) {
        Intrinsics.checkNotNullParameter((TvAppViewHolder) obj, "this$0");
        ((TvAppViewHolder) obj).blockSwitch.toggle();
    }

    private static void toggleDeviceCheckBox(Object obj) {
        Intrinsics.checkNotNullParameter((SelectableDeviceViewHolder) obj, "$holder");
        CompoundButton compoundButton = ((SelectableDeviceViewHolder) obj).selectionCheckBox;
        compoundButton.setChecked(!compoundButton.isChecked());
    }

    private static void dismissStreamPanelDialog(Object obj) {
        Intrinsics.checkNotNullParameter((StreamPanel) obj, "this$0");
        ((StreamPanel) obj).dialog.dismiss();
    }

    private static void openProjectPage(Object obj) {
        Intrinsics.checkNotNullParameter((CleanupOverlay) obj, "this$0");
        Context context = ((CleanupOverlay) obj).context;
        try {
            // Opens the page with an implicit VIEW intent; the context is cast to Activity, so
            // CleanupOverlay's context must be an Activity.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://git.example/tv-cleaner"));
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app that can handle the link, becomes a short toast with the
            // exception message instead of a crash.
            Toast.makeText((Activity) context, "Could not open browser: " + e.getMessage(), 0).show();
        }
    }

    private static void dismissDialog(Object obj) {
        Dialog dialog = (Dialog) obj;
        Intrinsics.checkNotNullParameter(dialog, "$d");
        dialog.dismiss();
    }

    private static void dismissPluginDialog(Object obj) {
        Intrinsics.checkNotNullParameter((PluginListController) obj, "this$0");
        Dialog dialog = ((PluginListController) obj).dialog;
        // The plugin dialog may not exist, so a null dialog makes the click a no-op.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Kind 9 was the Material date picker's own click listener, merged in by the shrinker; with the real library it
     * lives in Material's own class, and nothing in the app builds this kind.
     */
    private static void handleDatePickerClick(Object obj) {
        throw null;
    }

    private static void clearSearchField(Object obj) {
        SearchFieldHolder holder = (SearchFieldHolder) obj;
        EditText editText = holder.editText;
        // With no EditText bound, nothing is cleared and refreshState is not called.
        if (editText != null) {
            Editable text = editText.getText();
            if (text != null) {
                // Clears the Editable in place, keeping the same text object and any watchers
                // attached to it.
                text.clear();
            }
            holder.refreshState();
        }
    }
}
