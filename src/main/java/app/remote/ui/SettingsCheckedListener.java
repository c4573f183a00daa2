package app.remote.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import app.platform.FeedbackType;
import app.update.RemoteUpdateManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves three switches. The type picks the branch and decides how the target
 * is cast.
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final KeyEvent.Callback target;

    public SettingsCheckedListener(KeyEvent.Callback obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.type;
        KeyEvent.Callback obj = this.target;
        switch (i) {
            case 0: {
                MainActivity tmp0 = (MainActivity) obj;
                Intrinsics.checkNotNullParameter(tmp0, "this$0");
                MainActivity.performClickFeedback(tmp0);
                RemoteUpdateManager updateManager = tmp0.getSettingsStore();
                // A failed preference write is only logged. The toast below still reports the new
                // state, so it can differ from what was stored.
                try {
                    // Mode 0 is Context.MODE_PRIVATE.
                    updateManager.context.getSharedPreferences("selmelin_remote_updater", 0).edit()
                            .putBoolean("pref_experimental_updates", z).apply();
                } catch (Exception e) {
                    Log.w("RemoteUpdateManager", "Failed to save experimental updates pref", e);
                }
                String text = z ? "\ud83e\uddea Experimental Updates ON (receives 1.2.10 -> 1.2.11 patch builds)" : "\ud83d\udd12 Experimental Updates OFF (major releases only: 1.1 -> 1.2 -> 1.3)";
                Toast.makeText(tmp0, text, 0).show();
                return;
            }
            case 1: {
                MainActivity mainActivity = (MainActivity) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.playHaptic(FeedbackType.CLICK);
                // Saves the setting before syncing the overlay, so the sync runs after the store
                // holds the new value.
                mainActivity.getRemoteApp().authStore.setCyberCursorOverlayEnabled(z);
                mainActivity.syncCursorOverlayVisibility();
                return;
            }
            // Other kinds were Material Chip's forwarding to its private internal listener.
            default:
                return;
        }
    }
}
