/*
 * Pairs a provider name and type with a package name and an optional deep link, as an immutable
 * value with field-by-field equality, hashing and text form. The only constructor leaves
 * iconResName null, so instances built by it differ only in the other four fields.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;
import app.compat.Logger;

public final class WatchProviderItem {
    public final String name;
    public final StreamService providerType;
    public final String packageName;
    public final String deepLink;
    /**
     * The only constructor sets this to null, yet it still takes part in equals, hashCode and
     * toString.
     */
    public final String iconResName;

    /**
     * Throws for a null name, providerType or packageName; deepLink may be null.
     */
    public WatchProviderItem(String name, StreamService providerType, String packageName, String deepLink) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(providerType, "providerType");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.name = name;
        this.providerType = providerType;
        this.packageName = packageName;
        this.deepLink = deepLink;
        this.iconResName = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatchProviderItem)) {
            return false;
        }
        WatchProviderItem watchProviderItem = (WatchProviderItem) obj;
        // providerType is compared by identity with ==, and the strings null-safely, so two null
        // deep links count as equal.
        return Intrinsics.areEqual(this.name, watchProviderItem.name) && this.providerType == watchProviderItem.providerType && Intrinsics.areEqual(this.packageName, watchProviderItem.packageName) && Intrinsics.areEqual(this.deepLink, watchProviderItem.deepLink) && Intrinsics.areEqual(this.iconResName, watchProviderItem.iconResName);
    }

    @Override
    public final int hashCode() {
        // Starts from name's hash times 31 plus providerType's hash, multiplies by 31, then folds
        // packageName through Logger.hashString; deepLink and iconResName add 0 when null.
        int result = Logger.hashString(this.packageName, (this.providerType.hashCode() + (this.name.hashCode() * 31)) * 31, 31);
        String deepLink = this.deepLink;
        int hashCode = (result + (deepLink == null ? 0 : deepLink.hashCode())) * 31;
        String iconResName = this.iconResName;
        return hashCode + (iconResName != null ? iconResName.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String name = this.name;
        StreamService providerType = this.providerType;
        String packageName = this.packageName;
        String deepLink = this.deepLink;
        String iconResName = this.iconResName;
        StringBuilder sb = new StringBuilder("WatchProviderItem(name=");
        sb.append(name);
        sb.append(", providerType=");
        sb.append(providerType);
        sb.append(", packageName=");
        sb.append(packageName);
        sb.append(", deepLink=");
        sb.append(deepLink);
        sb.append(", iconResName=");
        return Logger.appendAndBuild(sb, iconResName, ")");
    }
}
