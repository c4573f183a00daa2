/*
 * Checks that a tree from one fixed layout contains seven required descendant views and has a
 * LinearLayout root, then returns a binding. The inflate overloads create that tree, attach it to
 * parent when asked, and then validate it through bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class ItemDomainAuditBinding {
    public static ItemDomainAuditBinding bind(View view) {
        // viewId is overwritten before each of the seven lookups, so whichever lookup fails leaves
        // its own ID here for the exception message.
        int viewId = 2131230901;
        if (ViewBindings.findChildViewById(view, 2131230901) != null) {
            viewId = 2131231829;
            if (ViewBindings.findChildViewById(view, 2131231829) != null) {
                viewId = 2131231833;
                if (ViewBindings.findChildViewById(view, 2131231833) != null) {
                    viewId = 2131231834;
                    if (ViewBindings.findChildViewById(view, 2131231834) != null) {
                        viewId = 2131231835;
                        if (ViewBindings.findChildViewById(view, 2131231835) != null) {
                            viewId = 2131231836;
                            if (ViewBindings.findChildViewById(view, 2131231836) != null) {
                                viewId = 2131231837;
                                if (ViewBindings.findChildViewById(view, 2131231837) != null) {
                                    // Cast only after all seven lookups pass; a missing child is
                                    // reported as NullPointerException before a wrong root type
                                    // can raise ClassCastException.
                                    LinearLayout rootView = (LinearLayout) view;
                                    return new ItemDomainAuditBinding();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the first four lookups pass and 2131231835 is absent, the message names
        // 2131231835, and the two later IDs are not checked.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemDomainAuditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemDomainAuditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout parameters here; the add happens afterwards, so a view
        // that fails bind stays attached when attachToParent was true.
        View view = inflater.inflate(2131427401, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
