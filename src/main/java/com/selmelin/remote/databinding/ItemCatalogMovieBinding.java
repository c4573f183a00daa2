/*
 * Checks that a tree from one fixed layout has a CardView root and contains six required
 * descendant views, with inflate overloads that build the tree and then call bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;


public final class ItemCatalogMovieBinding {
    public static ItemCatalogMovieBinding bind(View view) {
        // Casting first means the root type is checked before any child: a non-CardView root fails
        // with ClassCastException, whatever children are present.
        CardView rootView = (CardView) view;
        int viewId = 2131231367;
        // The six lookups run in a fixed order and stop at the first null, with viewId set just
        // before each lookup.
        if (ViewBindings.findChildViewById(view, 2131231367) != null) {
            viewId = 2131231890;
            if (ViewBindings.findChildViewById(view, 2131231890) != null) {
                viewId = 2131231891;
                if (ViewBindings.findChildViewById(view, 2131231891) != null) {
                    viewId = 2131231892;
                    if (ViewBindings.findChildViewById(view, 2131231892) != null) {
                        viewId = 2131231893;
                        if (ViewBindings.findChildViewById(view, 2131231893) != null) {
                            viewId = 2131231894;
                            if (ViewBindings.findChildViewById(view, 2131231894) != null) {
                                return new ItemCatalogMovieBinding();
                            }
                        }
                    }
                }
            }
        }
        // Example: if the first three lookups pass and 2131231893 is missing, viewId is 2131231893
        // here, so the message names that ID rather than the last one, 2131231894.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemCatalogMovieBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemCatalogMovieBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131427399, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
