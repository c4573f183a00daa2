/*
 * One device family entry from the profile JSON: an id, brand and display name, lists of model,
 * product and board strings, safety warnings, and a map from category name to package names.
 * parseDatabase builds it and supplies empty lists for absent arrays, so the list fields are
 * non-null when built there. equals compares all eight fields, and hashCode folds them in
 * declaration order.
 */
package app.dbupdate;

import java.util.List;
import java.util.Map;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class TvProfile {

    public final String id;

    public final String brand;

    public final String displayName;

    public final List models;

    public final List products;

    public final List boards;

    public final List safetyWarnings;

    /**
     * Insertion order follows the JSON object's keys. Each value is a list of strings, which may
     * be empty.
     */
    public final Map categories;

    /**
     * Arguments are stored without null checks, but hashCode calls hashCode on every field, so all
     * eight must be non-null.
     */
    public TvProfile(String lId, String lBrand, String lDisplayName, List lModels,
                     List lProducts, List uBoards, List lSafetyWarnings, Map lCategories) {
        this.id = lId;
        this.brand = lBrand;
        this.displayName = lDisplayName;
        this.models = lModels;
        this.products = lProducts;
        this.boards = uBoards;
        this.safetyWarnings = lSafetyWarnings;
        this.categories = lCategories;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TvProfile)) return false;
        TvProfile uOther = (TvProfile) o;
        if (!Intrinsics.areEqual(this.id, uOther.id)) return false;
        if (!Intrinsics.areEqual(this.brand, uOther.brand)) return false;
        if (!Intrinsics.areEqual(this.displayName, uOther.displayName)) return false;
        if (!Intrinsics.areEqual(this.models, uOther.models)) return false;
        if (!Intrinsics.areEqual(this.products, uOther.products)) return false;
        if (!Intrinsics.areEqual(this.boards, uOther.boards)) return false;
        if (!Intrinsics.areEqual(this.safetyWarnings, uOther.safetyWarnings)) return false;
        if (!Intrinsics.areEqual(this.categories, uOther.categories)) return false;
        return true;
    }

    public final int hashCode() {
        int result = this.id.hashCode();
        int m = Logger.combine(this.brand, (result * 31), 31);
        m = Logger.combine(this.displayName, m, 31);
        result = this.models.hashCode() + m;
        result = this.products.hashCode() + (result * 31);
        result = result * 31 + this.boards.hashCode();
        result = result * 31 + this.safetyWarnings.hashCode();
        result = result * 31 + this.categories.hashCode();
        return result;
    }

    public final String toString() {
        return "TvProfile(id=" + this.id + ", brand=" + this.brand + ", displayName=" + this.displayName + ", models=" + this.models + ", products=" + this.products + ", boards=" + this.boards + ", safetyWarnings=" + this.safetyWarnings + ", categories=" + this.categories + ")";
    }
}
