/*
 * Checks that a tree from one fixed layout contains four required descendant views and has a
 * LinearLayout root, and offers inflate overloads that finish by calling bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class DialogTvInputsRemoteBinding {
    public static DialogTvInputsRemoteBinding bind(View view) {
        int viewId = 2131230875;
        if (ViewBindings.findChildViewById(view, 2131230875) != null) {
            viewId = 2131230975;
            if (ViewBindings.findChildViewById(view, 2131230975) != null) {
                // The root cast falls between the second and third lookups: a missing first or
                // second ID fails before the root type is checked, and a wrong root type fails
                // before the last two IDs are tested.
                LinearLayout rootView = (LinearLayout) view;
                viewId = 2131231417;
                if (ViewBindings.findChildViewById(view, 2131231417) != null) {
                    viewId = 2131231591;
                    if (ViewBindings.findChildViewById(view, 2131231591) != null) {
                        return new DialogTvInputsRemoteBinding();
                    }
                }
            }
        }
        // viewId holds whichever of the four IDs was being tested when its lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    public static DialogTvInputsRemoteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogTvInputsRemoteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(2131427393, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
