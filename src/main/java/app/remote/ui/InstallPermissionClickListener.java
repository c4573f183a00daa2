/*
 * Click handler for the install button in an update dialog. It gives click feedback and asks
 * RemoteUpdateManager.installApk to install the stored APK file. The dialog is dismissed only when
 * that call returns true; otherwise it stays open, and a long toast asks the user to allow
 * unknown-app installs and click again. Both switch branches are identical, so kind has no effect.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Toast;

import app.update.RemoteUpdateManager;
import com.selmelin.remote.MainActivity;

import java.io.File;
import androidx.appcompat.app.AlertDialog;

public final class InstallPermissionClickListener implements View.OnClickListener {

    // kind    : Int   — every value behaves the same
    // activity: MainActivity
    // apkFile : File
    // dialog  : dismissed once the install starts

    public final int kind;
    public final MainActivity activity;
    public final File apkFile;
    public final AlertDialog dialog;

    public InstallPermissionClickListener(MainActivity mainActivity, File file, AlertDialog dialog2, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.apkFile = file;
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.performClickFeedback(this.activity);
                // Calling getClass on the settings store throws a NullPointerException if
                // getSettingsStore returns null, so no install is attempted in that case.
                this.activity.getSettingsStore().getClass();
                if (RemoteUpdateManager.installApk(this.activity, this.apkFile)) {
                    this.dialog.dismiss();
                } else {
                    // On a false return the dialog stays open, so the user can tap Install again
                    // after coming back from Settings. Toast duration 1 is LENGTH_LONG.
                    Toast.makeText(this.activity, "Opening Settings... Please allow 'Install unknown apps' for SelmeLin Remote, then return and click Install.", 1).show();
                }
                break;
            default:
                MainActivity.performClickFeedback(this.activity);
                this.activity.getSettingsStore().getClass();
                if (RemoteUpdateManager.installApk(this.activity, this.apkFile)) {
                    this.dialog.dismiss();
                } else {
                    Toast.makeText(this.activity, "Opening Settings... Please allow 'Install unknown apps' for SelmeLin Remote, then return and click Install.", 1).show();
                }
                break;
        }
    }
}
