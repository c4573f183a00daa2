/*
 * Click handler for one DNS preset row in a popup. The custom preset sends nothing: it shows the
 * custom-address section, focuses its input and asks for the soft keyboard. If the section is
 * already showing and collapsing is allowed, it hides the section instead. Any other preset hides
 * the custom section, sends SET_DNS_PRESET with the preset id and autoEnable true, closes the
 * popup and refreshes the activity's status.
 */
package app.remote.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selmelin.remote.MainActivity;
import com.selmelin.remote.model.DnsPreset;

import app.platform.FeedbackType;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DnsPresetClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final DnsPreset preset;
    public final View customSection;
    /**
     * When true, a second click on the custom preset hides the visible section; when false, the
     * click keeps it shown and refocuses the input.
     */
    public final boolean collapsible;
    public final EditText customDnsInput;
    public final PopupWindow popupWindow;

    public DnsPresetClickListener(MainActivity mainActivity, DnsPreset dnsPreset, View view, boolean z, EditText editText, PopupWindow popupWindow) {
        this.activity = mainActivity;
        this.preset = dnsPreset;
        this.customSection = view;
        this.collapsible = z;
        this.customDnsInput = editText;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager inputMethodManager;
        MainActivity mainActivity = this.activity;
        DnsPreset dnsPreset = this.preset;
        View view2 = this.customSection;
        boolean z = this.collapsible;
        EditText editText = this.customDnsInput;
        PopupWindow popupWindow = this.popupWindow;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(dnsPreset, "$preset");
        Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
        mainActivity.performFeedback(FeedbackType.CLICK);
        // Presets are matched by id against the companion's CUSTOM preset, not by object identity.
        if (Intrinsics.areEqual(dnsPreset.getId(), DnsPreset.Companion.getCUSTOM().getId())) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            if (view2.getVisibility() == 0 && z) {
                view2.setVisibility(8);
            } else {
                view2.setVisibility(0);
                editText.requestFocus();
                Object systemService = mainActivity.getSystemService("input_method");
                // A missing or unexpected input service skips the keyboard request instead of
                // failing on a cast.
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                } else {
                    inputMethodManager = null;
                }
                if (inputMethodManager != null) {
                    // Flag 1 is SHOW_IMPLICIT, a request the system may decline.
                    inputMethodManager.showSoftInput(editText, 1);
                }
            }
        } else {
            view2.setVisibility(8);
            Pair[] pairs = new Pair[2];
            String id = dnsPreset.getId();
            pairs[0] = new Pair("presetId", id);
            pairs[1] = new Pair("autoEnable", Boolean.TRUE);
            // Bit mask 4 tells the $default helper to use the declared default for the third
            // parameter, so the false passed there is not used.
            MainActivity.sendCommand$default(mainActivity, "SET_DNS_PRESET", MapsKt.mapOf(pairs), false, 4);
            // Only real presets close the popup; the custom preset leaves it open so an address
            // can be typed.
            popupWindow.dismiss();
            mainActivity.refreshStatus();
        }
    }
}
