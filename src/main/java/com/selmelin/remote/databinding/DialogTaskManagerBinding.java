/*
 * Checks that a tree built from one fixed layout resource contains 30 required descendant views
 * and has a LinearLayout root, then returns a binding. bind tests the IDs in a fixed order and
 * throws a NullPointerException naming the first one it cannot find. Both inflate overloads create
 * the tree and then call bind, so a binding from any entry point has passed the same 30 checks. No
 * state is kept between calls.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;


public final class DialogTaskManagerBinding {
    /**
     * Returns a binding only when all 30 lookups succeed and the root cast holds; any other
     * outcome is an exception.
     */
    public static DialogTaskManagerBinding bind(View view) {
        // viewId tracks the ID under test: it is overwritten before each lookup, so a failed
        // lookup leaves exactly that ID in place for the message.
        int viewId = 2131230864;
        // Only null versus non-null matters here; the found view is not used further in this
        // method.
        if (ViewBindings.findChildViewById(view, 2131230864) != null) {
            viewId = 2131230881;
            if (ViewBindings.findChildViewById(view, 2131230881) != null) {
                viewId = 2131230885;
                if (ViewBindings.findChildViewById(view, 2131230885) != null) {
                    viewId = 2131230935;
                    if (ViewBindings.findChildViewById(view, 2131230935) != null) {
                        viewId = 2131230941;
                        if (ViewBindings.findChildViewById(view, 2131230941) != null) {
                            viewId = 2131231005;
                            if (ViewBindings.findChildViewById(view, 2131231005) != null) {
                                viewId = 2131231007;
                                if (ViewBindings.findChildViewById(view, 2131231007) != null) {
                                    viewId = 2131231063;
                                    if (ViewBindings.findChildViewById(view, 2131231063) != null) {
                                        viewId = 2131231065;
                                        if (ViewBindings.findChildViewById(view, 2131231065) != null) {
                                            viewId = 2131231104;
                                            if (ViewBindings.findChildViewById(view, 2131231104) != null) {
                                                viewId = 2131231150;
                                                if (ViewBindings.findChildViewById(view, 2131231150) != null) {
                                                    viewId = 2131231288;
                                                    // Example: if the first eleven lookups pass and
                                                    // 2131231288, the twelfth, is missing, viewId holds
                                                    // 2131231288 at the throw, and the earlier eleven
                                                    // IDs go unreported.
                                                    if (ViewBindings.findChildViewById(view, 2131231288) != null) {
                                                        viewId = 2131231450;
                                                        if (ViewBindings.findChildViewById(view, 2131231450) != null) {
                                                            viewId = 2131231451;
                                                            if (ViewBindings.findChildViewById(view, 2131231451) != null) {
                                                                viewId = 2131231453;
                                                                if (ViewBindings.findChildViewById(view, 2131231453) != null) {
                                                                    viewId = 2131231584;
                                                                    if (ViewBindings.findChildViewById(view, 2131231584) != null) {
                                                                        viewId = 2131231587;
                                                                        if (ViewBindings.findChildViewById(view, 2131231587) != null) {
                                                                            viewId = 2131231595;
                                                                            if (ViewBindings.findChildViewById(view, 2131231595) != null) {
                                                                                viewId = 2131231596;
                                                                                if (ViewBindings.findChildViewById(view, 2131231596) != null) {
                                                                                    viewId = 2131231625;
                                                                                    if (ViewBindings.findChildViewById(view, 2131231625) != null) {
                                                                                        viewId = 2131231631;
                                                                                        if (ViewBindings.findChildViewById(view, 2131231631) != null) {
                                                                                            viewId = 2131231717;
                                                                                            if (ViewBindings.findChildViewById(view, 2131231717) != null) {
                                                                                                viewId = 2131231772;
                                                                                                // When several IDs are missing, only the earliest in
                                                                                                // this sequence is reported, so fixing a layout may
                                                                                                // take several rounds of the same error with
                                                                                                // different IDs.
                                                                                                if (ViewBindings.findChildViewById(view, 2131231772) != null) {
                                                                                                viewId = 2131231773;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231773) != null) {
                                                                                                viewId = 2131231782;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231782) != null) {
                                                                                                viewId = 2131231783;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231783) != null) {
                                                                                                viewId = 2131231802;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231802) != null) {
                                                                                                viewId = 2131231917;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231917) != null) {
                                                                                                viewId = 2131231924;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231924) != null) {
                                                                                                viewId = 2131231925;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231925) != null) {
                                                                                                    // This cast comes after all 30 lookups, so
                                                                                                    // NullPointerException for a missing child takes
                                                                                                    // precedence over ClassCastException for a root that
                                                                                                    // is not a LinearLayout.
                                                                                                    LinearLayout rootView = (LinearLayout) view;
                                                                                                    // Reached only after every required ID was found and
                                                                                                    // the root was confirmed as a LinearLayout.
                                                                                                    return new DialogTaskManagerBinding();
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
                            }
                        }
                    }
                }
            }
        }
        // Reached only through a failed lookup; getResourceName converts viewId into its
        // package:type/name form, and throws Resources.NotFoundException if the ID is not a known
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    /**
     * Delegates with a null parent and attachToParent false, so the inflated root gets no layout
     * parameters from any container.
     */
    public static DialogTaskManagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent set to true with a null parent fails at parent.addView with
     * NullPointerException before bind runs.
     */
    public static DialogTaskManagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is given to the inflater but attaching is left off, so layout parameters match
        // parent while the add stays under this method's control.
        View view = inflater.inflate(2131427392, parent, false);
        if (attachToParent) {
            // The add comes before bind, so a tree that fails validation is already attached to
            // parent when the exception leaves.
            parent.addView(view);
        }
        // Exceptions from bind pass through unchanged, so callers of inflate see the same
        // missing-ID errors as direct callers of bind.
        return bind(view);
    }
}
