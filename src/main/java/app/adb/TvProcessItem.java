/*
 * Holds one row of a process listing: PID, user, process name, memory text and an app label, plus
 * a mutable selection flag. Equality, hash code and text form all cover every field, isSelected
 * included.
 */
package app.adb;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class TvProcessItem {
    public final String appLabel;
    public final String cpu;
    public final int pid;
    /**
     * This is the only mutable field. Because equals and hashCode read it, changing it on an item
     * held in a hash-based set or map changes the item's hash.
     */
    public boolean isSelected;
    public final String memory;
    public final String name;
    public final String user;

    /**
     * The last argument is a default mask. When bit 0x40 is set, the app label passed in is
     * replaced by an empty string before the null checks, so a caller may pass null there.
     * Example: ProcessListCoroutine passes 104, which has 0x40 set.
     */
    public TvProcessItem(int i, String str, String str2, String str3, String str4, int i2) {
        // bit 0x40 of the default mask selects an empty app label
        if ((i2 & 0x40) != 0) {
            str4 = "";
        }
        // user, name and memory must be non-null; these checks throw otherwise.
        Intrinsics.checkNotNullParameter(str, "user");
        Intrinsics.checkNotNullParameter(str2, "name");
        Intrinsics.checkNotNullParameter(str3, "memory");
        Intrinsics.checkNotNullParameter(str4, "appLabel");
        this.pid = i;
        this.user = str;
        this.name = str2;
        // cpu is never taken from the arguments and is always empty.
        this.cpu = "";
        this.memory = str3;
        this.isSelected = false;
        this.appLabel = str4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvProcessItem)) {
            return false;
        }
        TvProcessItem tvProcessItem = (TvProcessItem) obj;
        return this.pid == tvProcessItem.pid && Intrinsics.areEqual(this.user, tvProcessItem.user) && Intrinsics.areEqual(this.name, tvProcessItem.name) && Intrinsics.areEqual(this.cpu, tvProcessItem.cpu) && Intrinsics.areEqual(this.memory, tvProcessItem.memory) && this.isSelected == tvProcessItem.isSelected && Intrinsics.areEqual(this.appLabel, tvProcessItem.appLabel);
    }

    @Override
    public final int hashCode() {
        return this.appLabel.hashCode() + Logger.combineHashBoolean(this.isSelected, Logger.combineHash(this.memory, Logger.combineHash(this.cpu, Logger.combineHash(this.name, Logger.combineHash(this.user, Integer.hashCode(this.pid) * 31, 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        int i = this.pid;
        String str = this.user;
        String str2 = this.name;
        String str3 = this.cpu;
        String str4 = this.memory;
        boolean z = this.isSelected;
        String str5 = this.appLabel;
        StringBuilder sb = new StringBuilder("TvProcessItem(pid=");
        sb.append(i);
        sb.append(", user=");
        sb.append(str);
        sb.append(", name=");
        sb.append(str2);
        sb.append(", cpu=");
        sb.append(str3);
        sb.append(", memory=");
        sb.append(str4);
        sb.append(", isSelected=");
        sb.append(z);
        sb.append(", appLabel=");
        return Logger.appendTail(sb, str5, ")");
    }
}
