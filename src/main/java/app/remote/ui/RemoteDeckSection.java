/*
 * Value holder for one section of the remote deck: an id, a title, a description and its view,
 * with equality, hashing and text form taken over all four fields.
 */
package app.remote.ui;

import android.view.View;
import android.widget.LinearLayout;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteDeckSection {
    public final String id;
    public final String title;
    public final String description;
    public final View view;

    /**
     * The constructor accepts only a LinearLayout, though the field is typed as View.
     */
    public RemoteDeckSection(String id, String title, String description, LinearLayout view) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.view = view;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteDeckSection)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.id, ((RemoteDeckSection) other).id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, ((RemoteDeckSection) other).title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, ((RemoteDeckSection) other).description)) {
            return false;
        }
        // Views compare with View.equals, which is identity unless a subclass overrides it, so
        // sections built around different view instances are unequal.
        if (!Intrinsics.areEqual(this.view, ((RemoteDeckSection) other).view)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes with multiplier 31 in declaration order. Unlike equals, it
        // calls hashCode directly, so it throws on a null field.
        return (((((this.id.hashCode() * 31) + this.title.hashCode()) * 31) + this.description.hashCode()) * 31) + this.view.hashCode();
    }

    @Override
    public final String toString() {
        String str = this.id;
        String str2 = this.title;
        String str3 = this.description;
        return "RemoteDeckSection(id=" + str + ", title=" + str2 + ", description=" + str3 + ", view=" + this.view + ")";
    }
}
