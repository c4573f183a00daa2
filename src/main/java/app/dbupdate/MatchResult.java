package app.dbupdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.compat.Logger;

/**
 * Result of matching a device to a profile. packagesByCategory maps fixed category keys to package
 * lists.
 */
public final class MatchResult {

    public final TvProfile profile;

    public final String brand;

    public final String model;

    public final String product;

    public final String board;
    public final HidDeviceCallback matchType;
    public final List safetyNotes;

    public final Map packagesByCategory;

    /**
     * brand, model, product and board each go through w1.d_2.r. profile, matchType and the
     * collections are stored as given.
     */
    public MatchResult(TvProfile uProfile,
                       String brand, String model, String product, String board, HidDeviceCallback lMatchType, ArrayList uSafetyNotes, LinkedHashMap packagesByCat) {
        w1.d_2.r(brand, "brand");
        w1.d_2.r(model, "model");
        w1.d_2.r(product, "product");
        w1.d_2.r(board, "board");
        this.profile = uProfile;
        this.brand = brand;
        this.model = model;
        this.product = product;
        this.board = board;
        this.matchType = lMatchType;
        this.safetyNotes = uSafetyNotes;
        this.packagesByCategory = packagesByCat;
    }

    /**
     * Categories are appended in a fixed order: ads, telemetry, OEM bloat, launcher, voice, cast.
     * A category absent from the map contributes nothing. Example: an all-false selection collects
     * only voice_assistant and chromecast_and_cast.
     */
    public final List collectPackages(DebloatSelection uSelection) {
        ArrayList uCollected = new ArrayList();
        if (uSelection.disableAds) {
            List pkgsAds = (List)this.packagesByCategory.get("ads_and_recommendations");
            uCollected.addAll((Collection)(pkgsAds != null ? pkgsAds : l1.p_2.b));
        }

        if (uSelection.disableTelemetry) {
            List pkgsTelemetry = (List)this.packagesByCategory.get("telemetry_and_analytics");
            uCollected.addAll((Collection)(pkgsTelemetry != null ? pkgsTelemetry : l1.p_2.b));
        }

        if (uSelection.disableOemBloat) {
            List pkgsOem = (List)this.packagesByCategory.get("oem_preloaded_bloat");
            uCollected.addAll((Collection)(pkgsOem != null ? pkgsOem : l1.p_2.b));
        }

        if (uSelection.disableStockLauncher) {
            List pkgsLauncher = (List)this.packagesByCategory.get("stock_launcher");
            uCollected.addAll((Collection)(pkgsLauncher != null ? pkgsLauncher : l1.p_2.b));
        }

        if (!uSelection.keepVoiceAssistant) {
            List pkgsVoice = (List)this.packagesByCategory.get("voice_assistant");
            uCollected.addAll((Collection)(pkgsVoice != null ? pkgsVoice : l1.p_2.b));
        }

        if (!uSelection.keepChromecast) {
            List pkgsCast = (List)this.packagesByCategory.get("chromecast_and_cast");
            uCollected.addAll((Collection)(pkgsCast != null ? pkgsCast : l1.p_2.b));
        }

        // A package listed under two selected categories appears twice in the list passed here.
        return l1.n_2.a1((List)uCollected);
    }
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchResult)) return false;
        MatchResult uOther = (MatchResult) o;
        if (!w1.d_2.d(this.profile, uOther.profile)) return false;
        if (!w1.d_2.d(this.brand, uOther.brand)) return false;
        if (!w1.d_2.d(this.model, uOther.model)) return false;
        if (!w1.d_2.d(this.product, uOther.product)) return false;
        if (!w1.d_2.d(this.board, uOther.board)) return false;
        // matchType is compared by identity, not equals.
        if (this.matchType != uOther.matchType) return false;
        if (!w1.d_2.d(this.safetyNotes, uOther.safetyNotes)) return false;
        if (!w1.d_2.d(this.packagesByCategory, uOther.packagesByCategory)) return false;
        return true;
    }

    /**
     * Every reference field is dereferenced here, so each must be non-null for hashCode to work.
     */
    public final int hashCode() {
        int result = this.profile.hashCode();
        int m = Logger.combine(this.brand, (result * 31), 31);
        m = Logger.combine(this.model, m, 31);
        m = Logger.combine(this.product, m, 31);
        m = Logger.combine(this.board, m, 31);
        result = this.matchType.hashCode() + m;
        result = this.safetyNotes.hashCode() + (result * 31);
        result = result * 31 + this.packagesByCategory.hashCode();
        return result;
    }

    public final String toString() {
        return "MatchResult(profile=" + this.profile + ", brand=" + this.brand + ", model=" + this.model + ", product=" + this.product + ", board=" + this.board + ", matchType=" + this.matchType + ", safetyNotes=" + this.safetyNotes + ", packagesByCategory=" + this.packagesByCategory + ")";
    }
}
