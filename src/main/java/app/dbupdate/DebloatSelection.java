/*
 * Holds six on/off choices about which package categories to disable, compared and hashed as a
 * value: equals checks all six flags, hashCode mixes them in declaration order, and toString lists
 * them. MatchResult.collectPackages reads these flags to decide which categories of a profile's
 * package map to collect.
 */
package app.dbupdate;

import app.compat.Logger;

public final class DebloatSelection {
    public boolean disableAds;
    public boolean disableTelemetry;
    public boolean disableOemBloat;
    public boolean disableStockLauncher;
    /**
     * The two keep flags work the opposite way from the disable flags: collectPackages adds the
     * voice_assistant or chromecast_and_cast packages only when the matching keep flag is false.
     */
    public boolean keepVoiceAssistant;
    public boolean keepChromecast;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DebloatSelection)) {
            return false;
        }
        DebloatSelection debloatSelection = (DebloatSelection) obj;
        if (this.disableAds != debloatSelection.disableAds) {
            return false;
        }
        if (this.disableTelemetry != debloatSelection.disableTelemetry) {
            return false;
        }
        if (this.disableOemBloat != debloatSelection.disableOemBloat) {
            return false;
        }
        if (this.disableStockLauncher != debloatSelection.disableStockLauncher) {
            return false;
        }
        if (this.keepVoiceAssistant != debloatSelection.keepVoiceAssistant) {
            return false;
        }
        return this.keepChromecast == debloatSelection.keepChromecast;
    }

    public final int hashCode() {
        int result = Boolean.hashCode(this.disableAds);
        // For each later flag, the running value and 31 are passed to a Logger helper in
        // declaration order, and keepChromecast is added at the end. When a field is added, keep
        // this order in step with equals.
        int m = Logger.combineBoolean(this.disableTelemetry, (result * 31), 31);
        result = Logger.combineBoolean(this.disableOemBloat, m, 31);
        int combineBoolean = Logger.combineBoolean(this.disableStockLauncher, result, 31);
        result = Logger.combineBoolean(this.keepVoiceAssistant, combineBoolean, 31);
        return Boolean.hashCode(this.keepChromecast) + result;
    }

    public final String toString() {
        return "DebloatSelection(disableAds=" + this.disableAds + ", disableTelemetry=" + this.disableTelemetry + ", disableOemBloat=" + this.disableOemBloat + ", disableStockLauncher=" + this.disableStockLauncher + ", keepVoiceAssistant=" + this.keepVoiceAssistant + ", keepChromecast=" + this.keepChromecast + ")";
    }
}
