/*
 * Checks that a tree from one fixed layout contains four required descendant views and has a
 * LinearLayout root; the inflate overloads build that tree and then validate it through bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class ItemBackgroundAppBinding {
    public static ItemBackgroundAppBinding bind(View view) {
        // viewId is updated before each of the four lookups, so on a miss it names the absent ID.
        int viewId = 2131230868;
        if (ViewBindings.findChildViewById(view, 2131230868) != null) {
            viewId = 2131231151;
            if (ViewBindings.findChildViewById(view, 2131231151) != null) {
                viewId = 2131231779;
                if (ViewBindings.findChildViewById(view, 2131231779) != null) {
                    viewId = 2131231781;
                    if (ViewBindings.findChildViewById(view, 2131231781) != null) {
                        // Cast only after all four lookups pass, so a missing child fails with
                        // NullPointerException before a wrong root type can fail with
                        // ClassCastException.
                        LinearLayout rootView = (LinearLayout) view;
                        return new ItemBackgroundAppBinding();
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemBackgroundAppBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemBackgroundAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies layout parameters even when attachToParent is false; when attachToParent
        // is true, parent must not be null.
        View view = inflater.inflate(2131427396, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
