/*
 * Checks that a tree from one fixed layout contains three required descendant views and has a
 * LinearLayout root; the inflate overloads build that tree and return the result of bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class ItemDiscoveredTvInstallerBinding {
    public static ItemDiscoveredTvInstallerBinding bind(View view) {
        int viewId = 2131230808;
        if (ViewBindings.findChildViewById(view, 2131230808) != null) {
            // The root cast sits after the first lookup, so only a tree with the first ID present
            // reaches the root-type check, and a wrong root stops the last two lookups.
            LinearLayout rootView = (LinearLayout) view;
            viewId = 2131231823;
            if (ViewBindings.findChildViewById(view, 2131231823) != null) {
                viewId = 2131231825;
                if (ViewBindings.findChildViewById(view, 2131231825) != null) {
                    return new ItemDiscoveredTvInstallerBinding();
                }
            }
        }
        // viewId holds the ID of the lookup that returned null; getResourceName supplies its name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static ItemDiscoveredTvInstallerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemDiscoveredTvInstallerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131427400, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
