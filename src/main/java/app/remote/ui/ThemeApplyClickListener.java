/*
 * Applies a theme chosen in a dialog. Clicking the theme that is already selected does nothing,
 * and the dialog stays open. A premium theme without pro access closes the dialog and sends the
 * user to the feature gate. Otherwise the id is stored, the dialog closes, a toast names the theme
 * and the activity is recreated.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selmelin.remote.MainActivity;

import app.theme.ThemeOption;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeApplyClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ThemeOption theme;
    /**
     * True when the theme needs pro access; false lets any user apply it.
     */
    public final boolean premium;
    public final AlertDialog dialog;

    public ThemeApplyClickListener(MainActivity mainActivity, ThemeOption themeOption, boolean z, AlertDialog dialog) {
        this.activity = mainActivity;
        this.theme = themeOption;
        this.premium = z;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        ThemeOption themeOption = this.theme;
        boolean z2 = this.premium;
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(themeOption, "$theme");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        String selectedTheme = mainActivity.getRemoteApp().authStore.getSelectedTheme();
        String str = themeOption.id;
        // Compared by id string, so picking the current theme again is ignored.
        if (!Intrinsics.areEqual(selectedTheme, str)) {
            if (!z2 || mainActivity.hasProAccess()) {
                mainActivity.performClickFeedback();
                mainActivity.getRemoteApp().authStore.setSelectedTheme(str);
                dialog.dismiss();
                StringBuilder sb = new StringBuilder();
                sb.append(themeOption.label);
                sb.append(" theme applied");
                Toast.makeText(mainActivity, sb.toString(), 0).show();
                // The id is saved before the activity is rebuilt.
                mainActivity.recreate();
            } else {
                dialog.dismiss();
                mainActivity.requireFeature("Remote Themes", "lifetime");
            }
        }
    }
}
