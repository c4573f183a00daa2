/*
 * Checks that a tree built from one fixed layout resource contains 24 required descendant views
 * and has a LinearLayout root, then returns a binding. The inflate overloads create the tree and
 * always finish by calling bind. bind stops at the first ID it cannot find and reports that ID
 * through a NullPointerException. No state is shared between calls.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class DialogStreamStatsBinding {
    /**
     * Returns a binding only if every one of the 24 lookups below succeeds; the first miss ends
     * the method with an exception.
     */
    public static DialogStreamStatsBinding bind(View view) {
        // viewId is set to each ID just before it is looked up, so it always names the ID
        // currently under test and is ready for the error message.
        int viewId = 2131230884;
        if (ViewBindings.findChildViewById(view, 2131230884) != null) {
            viewId = 2131231870;
            if (ViewBindings.findChildViewById(view, 2131231870) != null) {
                // The remaining 22 IDs, from 2131231963 to 2131231984, are consecutive values and
                // are tested in ascending order.
                viewId = 2131231963;
                if (ViewBindings.findChildViewById(view, 2131231963) != null) {
                    viewId = 2131231964;
                    if (ViewBindings.findChildViewById(view, 2131231964) != null) {
                        viewId = 2131231965;
                        if (ViewBindings.findChildViewById(view, 2131231965) != null) {
                            viewId = 2131231966;
                            if (ViewBindings.findChildViewById(view, 2131231966) != null) {
                                viewId = 2131231967;
                                if (ViewBindings.findChildViewById(view, 2131231967) != null) {
                                    viewId = 2131231968;
                                    if (ViewBindings.findChildViewById(view, 2131231968) != null) {
                                        viewId = 2131231969;
                                        if (ViewBindings.findChildViewById(view, 2131231969) != null) {
                                            viewId = 2131231970;
                                            if (ViewBindings.findChildViewById(view, 2131231970) != null) {
                                                viewId = 2131231971;
                                                if (ViewBindings.findChildViewById(view, 2131231971) != null) {
                                                    viewId = 2131231972;
                                                    // Example: if every lookup up to 2131231971 succeeds
                                                    // and 2131231972 is absent, viewId is 2131231972
                                                    // when control reaches the throw, and the message
                                                    // names that resource.
                                                    if (ViewBindings.findChildViewById(view, 2131231972) != null) {
                                                        viewId = 2131231973;
                                                        if (ViewBindings.findChildViewById(view, 2131231973) != null) {
                                                            viewId = 2131231974;
                                                            if (ViewBindings.findChildViewById(view, 2131231974) != null) {
                                                                viewId = 2131231975;
                                                                if (ViewBindings.findChildViewById(view, 2131231975) != null) {
                                                                    viewId = 2131231976;
                                                                    if (ViewBindings.findChildViewById(view, 2131231976) != null) {
                                                                        viewId = 2131231977;
                                                                        if (ViewBindings.findChildViewById(view, 2131231977) != null) {
                                                                            viewId = 2131231978;
                                                                            if (ViewBindings.findChildViewById(view, 2131231978) != null) {
                                                                                viewId = 2131231979;
                                                                                if (ViewBindings.findChildViewById(view, 2131231979) != null) {
                                                                                    viewId = 2131231980;
                                                                                    if (ViewBindings.findChildViewById(view, 2131231980) != null) {
                                                                                        viewId = 2131231981;
                                                                                        if (ViewBindings.findChildViewById(view, 2131231981) != null) {
                                                                                            viewId = 2131231982;
                                                                                            if (ViewBindings.findChildViewById(view, 2131231982) != null) {
                                                                                                viewId = 2131231983;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231983) != null) {
                                                                                                viewId = 2131231984;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231984) != null) {
                                                                                                    // Cast only after all 24 lookups pass, so a wrong
                                                                                                    // root type surfaces as ClassCastException only for
                                                                                                    // a tree that has every required child.
                                                                                                    LinearLayout rootView = (LinearLayout) view;
                                                                                                    return new DialogStreamStatsBinding();
                                                                                                }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; a failing getResourceName call for an
        // unknown ID would throw its own exception instead of this one.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    /**
     * Uses a null parent and no attachment, so the root's layout parameters are not resolved
     * against any container.
     */
    public static DialogStreamStatsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Callers that set attachToParent to true must pass a non-null parent, since it is
     * dereferenced without a check.
     */
    public static DialogStreamStatsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater receives parent but false for attaching, so layout parameters can come from
        // parent while the add is done below.
        View view = inflater.inflate(2131427391, parent, false);
        if (attachToParent) {
            // Attaching happens before validation, so a view that then fails bind is still left
            // inside parent.
            parent.addView(view);
        }
        return bind(view);
    }
}
