/*
 * Checks that a tree from one fixed layout has a LinearLayout root and contains three required
 * descendant views; the inflate overloads build it and pass it to bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class ItemCatalogEpisodeBinding {
    public static ItemCatalogEpisodeBinding bind(View view) {
        // The cast comes before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException even when all three children are present.
        LinearLayout rootView = (LinearLayout) view;
        int viewId = 2131231360;
        if (ViewBindings.findChildViewById(view, 2131231360) != null) {
            viewId = 2131231847;
            if (ViewBindings.findChildViewById(view, 2131231847) != null) {
                viewId = 2131231850;
                if (ViewBindings.findChildViewById(view, 2131231850) != null) {
                    return new ItemCatalogEpisodeBinding();
                }
            }
        }
        // Reached only when one of the three lookups returned null; viewId still holds that ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemCatalogEpisodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCatalogEpisodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131427398, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
