/*
 * Pairs a boolean flag with one held value, either a Configuration or a BottomSheetBehavior;
 * argument order tells the two constructors apart.
 */
package app.ui;

import android.content.res.Configuration;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ConfigWrapper {
    public final Object value;
    public final boolean enabled;

    public ConfigWrapper(boolean enabled, Configuration value) {
        this.enabled = enabled;
        this.value = value;
    }

    public ConfigWrapper(BottomSheetBehavior value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }
}
