/*
 * Checks that a view tree built from one fixed layout resource contains 29 required descendant
 * views and has a ScrollView root, then returns a binding for it. Both inflate overloads build the
 * tree and pass it to bind, so every path that yields a binding runs the same checks. bind tests
 * the IDs one at a time in a fixed order and stops at the first one that is absent. That ID
 * becomes the message of a NullPointerException. No state is kept between calls.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBindings;


public final class DialogStandbyAuditBinding {
    /**
     * Works on a tree inflated by either overload below or obtained elsewhere, and returns a
     * binding only when all 29 lookups succeed; otherwise it throws and returns nothing.
     */
    public static DialogStandbyAuditBinding bind(View view) {
        // viewId is reassigned just before each lookup, so it always holds the ID being tested;
        // when a lookup fails, control drops to the throw with that ID still in viewId.
        int viewId = 2131230833;
        // ViewBindings.findChildViewById searches below the root and returns null when no
        // descendant carries the ID; the result is only compared with null here.
        if (ViewBindings.findChildViewById(view, 2131230833) != null) {
            viewId = 2131230866;
            if (ViewBindings.findChildViewById(view, 2131230866) != null) {
                viewId = 2131230883;
                if (ViewBindings.findChildViewById(view, 2131230883) != null) {
                    viewId = 2131230929;
                    if (ViewBindings.findChildViewById(view, 2131230929) != null) {
                        viewId = 2131230930;
                        if (ViewBindings.findChildViewById(view, 2131230930) != null) {
                            viewId = 2131230931;
                            if (ViewBindings.findChildViewById(view, 2131230931) != null) {
                                viewId = 2131230932;
                                if (ViewBindings.findChildViewById(view, 2131230932) != null) {
                                    viewId = 2131231000;
                                    // Example of the failure path: if the first seven lookups pass
                                    // and 2131231000 is absent, viewId is still 2131231000 when
                                    // the nesting unwinds, so the exception names that resource
                                    // and none of the earlier seven.
                                    if (ViewBindings.findChildViewById(view, 2131231000) != null) {
                                        viewId = 2131231008;
                                        if (ViewBindings.findChildViewById(view, 2131231008) != null) {
                                            viewId = 2131231037;
                                            if (ViewBindings.findChildViewById(view, 2131231037) != null) {
                                                viewId = 2131231281;
                                                if (ViewBindings.findChildViewById(view, 2131231281) != null) {
                                                    viewId = 2131231405;
                                                    if (ViewBindings.findChildViewById(view, 2131231405) != null) {
                                                        viewId = 2131231444;
                                                        if (ViewBindings.findChildViewById(view, 2131231444) != null) {
                                                            viewId = 2131231830;
                                                            if (ViewBindings.findChildViewById(view, 2131231830) != null) {
                                                                viewId = 2131231831;
                                                                if (ViewBindings.findChildViewById(view, 2131231831) != null) {
                                                                    viewId = 2131231832;
                                                                    if (ViewBindings.findChildViewById(view, 2131231832) != null) {
                                                                        viewId = 2131231950;
                                                                        if (ViewBindings.findChildViewById(view, 2131231950) != null) {
                                                                            viewId = 2131231951;
                                                                            if (ViewBindings.findChildViewById(view, 2131231951) != null) {
                                                                                viewId = 2131231952;
                                                                                if (ViewBindings.findChildViewById(view, 2131231952) != null) {
                                                                                    viewId = 2131231953;
                                                                                    if (ViewBindings.findChildViewById(view, 2131231953) != null) {
                                                                                        viewId = 2131231954;
                                                                                        if (ViewBindings.findChildViewById(view, 2131231954) != null) {
                                                                                            viewId = 2131231955;
                                                                                            if (ViewBindings.findChildViewById(view, 2131231955) != null) {
                                                                                                viewId = 2131231956;
                                                                                                // The order is fixed, so when several IDs are
                                                                                                // missing at once only the first one in this
                                                                                                // sequence is reported; after it is resolved, a
                                                                                                // retry can report the next.
                                                                                                if (ViewBindings.findChildViewById(view, 2131231956) != null) {
                                                                                                viewId = 2131231957;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231957) != null) {
                                                                                                viewId = 2131231958;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231958) != null) {
                                                                                                viewId = 2131231960;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231960) != null) {
                                                                                                viewId = 2131231961;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231961) != null) {
                                                                                                viewId = 2131231962;
                                                                                                if (ViewBindings.findChildViewById(view, 2131231962) != null) {
                                                                                                viewId = 2131232015;
                                                                                                if (ViewBindings.findChildViewById(view, 2131232015) != null) {
                                                                                                    // The cast runs only after all 29 lookups pass, so a
                                                                                                    // tree that lacks a child fails with
                                                                                                    // NullPointerException first, while a complete tree
                                                                                                    // whose root is not a ScrollView fails here with
                                                                                                    // ClassCastException.
                                                                                                    ScrollView rootView = (ScrollView) view;
                                                                                                    return new DialogStandbyAuditBinding();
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
        // Reached only after a lookup returned null; getResourceName turns the numeric viewId into
        // its package:type/name form for the message, and it throws Resources.NotFoundException if
        // the ID is not a known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container.
     */
    public static DialogStandbyAuditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because the attach branch calls
     * parent.addView on it directly.
     */
    public static DialogStandbyAuditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout parameters suited to parent
        // without adding the view, so attaching can be decided separately below.
        View view = inflater.inflate(2131427390, parent, false);
        if (attachToParent) {
            // The view is attached before bind runs, so if bind then throws, the view remains a
            // child of parent.
            parent.addView(view);
        }
        return bind(view);
    }
}
