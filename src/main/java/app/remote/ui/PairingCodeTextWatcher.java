/*
 * Watches text fields on the pairing screen, and only afterTextChanged acts. Type 0 treats the
 * text as a PIN and verifies it once it is six digits. Any other type treats the text as a TV
 * address and stores it on the activity.
 */
package app.remote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.selmelin.remote.PairingActivity;
import kotlin.text.StringsKt;

public final class PairingCodeTextWatcher implements TextWatcher {
    public final int type;
    public final PairingActivity activity;

    public PairingCodeTextWatcher(PairingActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.type == 0) {
            PairingActivity pairingActivity = this.activity;
            String code;
            String code2;
            // Null text becomes empty. Trimming removes outer spaces only, so " 123456 " passes
            // but "123 456" is seven characters and is ignored.
            if (s == null || (code = s.toString()) == null || (code2 = StringsKt.trim(code).toString()) == null) {
                code2 = "";
            }
            if (code2.length() == 6) {
                for (int i = 0; i < code2.length(); i++) {
                    // Any non-digit rejects the code without a message; Character.isDigit also
                    // accepts Unicode digits outside ASCII.
                    if (!Character.isDigit(code2.charAt(i))) {
                        return;
                    }
                }
                String str = pairingActivity.pendingHost;
                // With no pending host, the code falls back to a fixed loopback address on an
                // emulator and to a fixed LAN address otherwise.
                if (str == null) {
                    if (PairingActivity.isEmulator()) {
                        str = "127.0.0.1";
                    } else {
                        str = "192.168.1.50";
                    }
                }
                pairingActivity.verifyPin(str, pairingActivity.port, code2);
                return;
            }
            return;
        }
        String str2;
        String ip;
        if (s != null && (str2 = s.toString()) != null) {
            ip = StringsKt.trim(str2).toString();
        } else {
            ip = null;
        }
        // Text that is blank or has no dot leaves the previous selectedTvIp and install button
        // state untouched.
        if (ip != null && !StringsKt.isBlank(ip) && StringsKt.contains(ip, ".", false)) {
            this.activity.selectedTvIp = ip;
            this.activity.updateInstallButton();
        }
    }
}
