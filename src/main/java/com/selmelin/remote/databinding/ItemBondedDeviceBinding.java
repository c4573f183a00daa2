/*
 * Checks that a tree from one fixed layout contains three required descendant views and has a
 * LinearLayout root; the inflate overloads create the tree and validate it with bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class ItemBondedDeviceBinding {
    public static ItemBondedDeviceBinding bind(View view) {
        int viewId = 2131230888;
        if (ViewBindings.findChildViewById(view, 2131230888) != null) {
            viewId = 2131231791;
            if (ViewBindings.findChildViewById(view, 2131231791) != null) {
                viewId = 2131231792;
                if (ViewBindings.findChildViewById(view, 2131231792) != null) {
                    // The root cast runs only after all three lookups succeed, so missing children
                    // are reported before a wrong root type.
                    LinearLayout rootView = (LinearLayout) view;
                    return new ItemBondedDeviceBinding();
                }
            }
        }
        // Example: if the first two lookups pass and 2131231792 is absent, viewId is 2131231792
        // and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemBondedDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemBondedDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131427397, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
