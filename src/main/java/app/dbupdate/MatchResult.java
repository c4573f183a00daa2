/*
 * Pairs a matched TvProfile with the device's brand, model, product and board strings, a match
 * type, safety notes and a map from category to packages. collectPackages turns a DebloatSelection
 * into one list of package names. It looks up a fixed category key for each flag and merges what
 * it finds. The other methods compare, hash and print the record over all eight fields.
 */
package app.dbupdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.compat.Logger;
import devicedb.ProfileMatchType;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MatchResult {

    public final TvProfile profile;

    public final String brand;

    public final String model;

    public final String product;

    public final String board;
    public final ProfileMatchType matchType;
    public final List safetyNotes;

    /**
     * Keys are category names such as ads_and_recommendations, and values are lists of package
     * names. collectPackages treats a category that is missing from the map as empty.
     */
    public final Map packagesByCategory;

    /**
     * Only the four device strings are null-checked. The profile, match type, notes and map are
     * stored as given, so collectPackages needs a non-null map.
     */
    public MatchResult(TvProfile uProfile,
                       String brand, String model, String product, String board, ProfileMatchType lMatchType, ArrayList uSafetyNotes, LinkedHashMap packagesByCat) {
        Intrinsics.checkNotNullParameter(brand, "brand");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(board, "board");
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
     * Categories are appended in a fixed order: ads, telemetry, OEM bloat, stock launcher, voice
     * assistant, then cast. The first four are added when their disable flag is true, and the last
     * two when their keep flag is false. Example: only disableAds and keepVoiceAssistant are true,
     * ads_and_recommendations holds [a, b] and chromecast_and_cast holds [b, c]. Ads and cast are
     * both collected, giving [a, b, c].
     */
    public final List collectPackages(DebloatSelection uSelection) {
        ArrayList uCollected = new ArrayList();
        if (uSelection.disableAds) {
            List pkgsAds = (List)this.packagesByCategory.get("ads_and_recommendations");
            uCollected.addAll((Collection)(pkgsAds != null ? pkgsAds : CollectionsKt.emptyList()));
        }

        if (uSelection.disableTelemetry) {
            List pkgsTelemetry = (List)this.packagesByCategory.get("telemetry_and_analytics");
            uCollected.addAll((Collection)(pkgsTelemetry != null ? pkgsTelemetry : CollectionsKt.emptyList()));
        }

        if (uSelection.disableOemBloat) {
            List pkgsOem = (List)this.packagesByCategory.get("oem_preloaded_bloat");
            uCollected.addAll((Collection)(pkgsOem != null ? pkgsOem : CollectionsKt.emptyList()));
        }

        if (uSelection.disableStockLauncher) {
            List pkgsLauncher = (List)this.packagesByCategory.get("stock_launcher");
            uCollected.addAll((Collection)(pkgsLauncher != null ? pkgsLauncher : CollectionsKt.emptyList()));
        }

        if (!uSelection.keepVoiceAssistant) {
            List pkgsVoice = (List)this.packagesByCategory.get("voice_assistant");
            uCollected.addAll((Collection)(pkgsVoice != null ? pkgsVoice : CollectionsKt.emptyList()));
        }

        if (!uSelection.keepChromecast) {
            List pkgsCast = (List)this.packagesByCategory.get("chromecast_and_cast");
            uCollected.addAll((Collection)(pkgsCast != null ? pkgsCast : CollectionsKt.emptyList()));
        }

        // Kotlin's distinct keeps the first occurrence of each name and drops later repeats. A
        // package listed under two selected categories therefore appears once, at its earliest
        // position.
        return CollectionsKt.distinct((List)uCollected);
    }
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchResult)) return false;
        MatchResult uOther = (MatchResult) o;
        if (!Intrinsics.areEqual(this.profile, uOther.profile)) return false;
        if (!Intrinsics.areEqual(this.brand, uOther.brand)) return false;
        if (!Intrinsics.areEqual(this.model, uOther.model)) return false;
        if (!Intrinsics.areEqual(this.product, uOther.product)) return false;
        if (!Intrinsics.areEqual(this.board, uOther.board)) return false;
        if (this.matchType != uOther.matchType) return false;
        if (!Intrinsics.areEqual(this.safetyNotes, uOther.safetyNotes)) return false;
        if (!Intrinsics.areEqual(this.packagesByCategory, uOther.packagesByCategory)) return false;
        return true;
    }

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
