/*
 * Handles the Install button of an APK dialog. It plays click feedback and asks the activity's
 * update manager to verify the downloaded file. On failure it reports the reason in a toast and in
 * the dialog's progress area; on success it hands the file to installApk. The dialog closes only
 * when installApk returns true. Otherwise a long toast asks the user to allow unknown-app installs
 * and click Install again, so the dialog stays open for a retry.
 */
package app.remote.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selmelin.remote.MainActivity;

import java.io.File;

import app.update.RemoteUpdateManager;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public final class ApkInstallClickListener implements View.OnClickListener {
    /**
     * 0 for the app's own update and any other value for a separate package; it only affects the
     * fallback error text.
     */
    public final int mode;
    public final MainActivity activity;
    public final File downloadFile;
    public final LinearLayout layoutDownloadProgress;
    public final TextView tvProgressStatus;
    public final AlertDialog dialog;

    public ApkInstallClickListener(MainActivity mainActivity, File file, LinearLayout linearLayout, TextView textView, AlertDialog dialog, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.downloadFile = file;
        this.layoutDownloadProgress = linearLayout;
        this.tvProgressStatus = textView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String message;
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        File file = this.downloadFile;
        LinearLayout linearLayout = this.layoutDownloadProgress;
        TextView textView = this.tvProgressStatus;
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(linearLayout, "$layoutDownloadProgress");
        Intrinsics.checkNotNullParameter(textView, "$tvProgressStatus");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        MainActivity.playClickFeedback(mainActivity);
        // verifyApk returns a Kotlin Result held as Object: a Result.Failure wrapper marks
        // rejection, and any other value counts as success.
        Object result = mainActivity.getUpdateManager().verifyApk(file);
        if (result instanceof Result.Failure) {
            Throwable error = ((Result.Failure) result).exception;
            // The failure's own message is preferred; only a null exception or a null message
            // falls back to the mode-based text.
            if (error == null || (message = error.getMessage()) == null) {
                // Mode 0 is the app update flow, any other mode installs a package
                message = mode == 0 ? "Incompatible APK update" : "Incompatible APK package";
            }
            Toast.makeText(mainActivity, message, 1).show();
            // Makes the progress layout visible (0 is View.VISIBLE) so that the warning written
            // into the status text shows in the dialog.
            linearLayout.setVisibility(0);
            textView.setText("\u26a0\ufe0f ".concat(message));
        } else if (RemoteUpdateManager.installApk(mainActivity, file)) {
            dialog.dismiss();
        } else {
            Toast.makeText(mainActivity,
                    "Opening Settings... Please allow 'Install unknown apps' for SelmeLin Remote, then return and click Install.",
                    1).show();
        }
    }
}
