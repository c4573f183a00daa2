package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


/**
 * Binding for the dialog_arrange_dpad_buttons layout. bind succeeds only when the root holds all
 * 33 required children: one ImageView, twenty Buttons, six LinearLayouts and six TextViews,
 * checked in that order.
 */
public final class DialogArrangeDpadButtonsBinding {
    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogArrangeDpadButtonsBinding bind(@NonNull View rootView) {
        // i always holds the ID of the lookup being tested, so it must be assigned before each
        // lookup. A null result leaves the chain, and the throw at the end reports whatever i
        // holds. For example, if the first nineteen lookups succeed and the twentieth returns
        // null, i still holds that twentieth ID, so the message names that view and not an earlier
        // one.
        int i = 2131230869;
        // Casting a null result is allowed and just yields null. A non-null view of the wrong
        // class, though, throws ClassCastException here rather than the missing-view exception
        // below.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131230869);
        if (imageView != null) {
            // Twenty Button lookups follow in a fixed order. Adding, removing or reordering one
            // changes which missing view is reported first, so keep each i assignment paired with
            // its own lookup.
            i = 2131230909;
            Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230909);
            if (button != null) {
                i = 2131230910;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230910);
                if (button2 != null) {
                    i = 2131230911;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131230911);
                    if (button3 != null) {
                        i = 2131230912;
                        Button button4 = (Button) ViewBindings.findChildViewById(rootView, 2131230912);
                        if (button4 != null) {
                            i = 2131230913;
                            Button button5 = (Button) ViewBindings.findChildViewById(rootView, 2131230913);
                            if (button5 != null) {
                                i = 2131230914;
                                Button button6 = (Button) ViewBindings.findChildViewById(rootView, 2131230914);
                                if (button6 != null) {
                                    i = 2131230915;
                                    Button button7 = (Button) ViewBindings.findChildViewById(rootView, 2131230915);
                                    if (button7 != null) {
                                        i = 2131230916;
                                        Button button8 = (Button) ViewBindings.findChildViewById(rootView, 2131230916);
                                        if (button8 != null) {
                                            i = 2131230917;
                                            Button button9 = (Button) ViewBindings.findChildViewById(rootView, 2131230917);
                                            if (button9 != null) {
                                                i = 2131230918;
                                                Button button10 = (Button) ViewBindings.findChildViewById(rootView, 2131230918);
                                                if (button10 != null) {
                                                    i = 2131230919;
                                                    Button button11 = (Button) ViewBindings.findChildViewById(rootView, 2131230919);
                                                    if (button11 != null) {
                                                        i = 2131230920;
                                                        Button button12 = (Button) ViewBindings.findChildViewById(rootView, 2131230920);
                                                        if (button12 != null) {
                                                            i = 2131230921;
                                                            Button button13 = (Button) ViewBindings.findChildViewById(rootView, 2131230921);
                                                            if (button13 != null) {
                                                                i = 2131230922;
                                                                Button button14 = (Button) ViewBindings.findChildViewById(rootView, 2131230922);
                                                                if (button14 != null) {
                                                                    i = 2131230992;
                                                                    Button button15 = (Button) ViewBindings.findChildViewById(rootView, 2131230992);
                                                                    if (button15 != null) {
                                                                        i = 2131230993;
                                                                        Button button16 = (Button) ViewBindings.findChildViewById(rootView, 2131230993);
                                                                        if (button16 != null) {
                                                                            i = 2131230994;
                                                                            Button button17 = (Button) ViewBindings.findChildViewById(rootView, 2131230994);
                                                                            if (button17 != null) {
                                                                                i = 2131230995;
                                                                                Button button18 = (Button) ViewBindings.findChildViewById(rootView, 2131230995);
                                                                                if (button18 != null) {
                                                                                    i = 2131231017;
                                                                                    Button button19 = (Button) ViewBindings.findChildViewById(rootView, 2131231017);
                                                                                    if (button19 != null) {
                                                                                        i = 2131231029;
                                                                                        Button button20 = (Button) ViewBindings.findChildViewById(rootView, 2131231029);
                                                                                        if (button20 != null) {
                                                                                            // Six LinearLayout children are required next. If
                                                                                            // any of them is null, bind is abandoned even though
                                                                                            // all twenty buttons were found.
                                                                                            i = 2131231119;
                                                                                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231119);
                                                                                            if (linearLayout != null) {
                                                                                                i = 2131231120;
                                                                                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231120);
                                                                                                if (linearLayout2 != null) {
                                                                                                    i = 2131231121;
                                                                                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231121);
                                                                                                    if (linearLayout3 != null) {
                                                                                                        i = 2131231122;
                                                                                                        LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231122);
                                                                                                        if (linearLayout4 != null) {
                                                                                                            i = 2131231123;
                                                                                                            LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231123);
                                                                                                            if (linearLayout5 != null) {
                                                                                                                i = 2131231124;
                                                                                                                LinearLayout linearLayout6 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231124);
                                                                                                                if (linearLayout6 != null) {
                                                                                                                    // The last six checks cover TextViews. Control
                                                                                                                    // reaches the root cast only when the sixth one is
                                                                                                                    // non-null.
                                                                                                                    i = 2131231838;
                                                                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231838);
                                                                                                                    if (textView != null) {
                                                                                                                        i = 2131231839;
                                                                                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231839);
                                                                                                                        if (textView2 != null) {
                                                                                                                            i = 2131231840;
                                                                                                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231840);
                                                                                                                            if (textView3 != null) {
                                                                                                                                i = 2131231841;
                                                                                                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231841);
                                                                                                                                if (textView4 != null) {
                                                                                                                                    i = 2131231842;
                                                                                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, 2131231842);
                                                                                                                                    if (textView5 != null) {
                                                                                                                                        i = 2131231843;
                                                                                                                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, 2131231843);
                                                                                                                                        if (textView6 != null) {
                                                                                                                                            // The root itself must be a LinearLayout. Any other
                                                                                                                                            // root class throws ClassCastException, but only
                                                                                                                                            // after all 33 children have been found, so a wrong
                                                                                                                                            // root is reported after missing children, not
                                                                                                                                            // before.
                                                                                                                                            LinearLayout rootLayout = (LinearLayout) rootView;
                                                                                                                                            // Each call builds a new instance; nothing is cached
                                                                                                                                            // between binds.
                                                                                                                                            return new DialogArrangeDpadButtonsBinding();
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
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the stored ID into
        // package:type/entry form. It throws Resources.NotFoundException instead if i is not a
        // known resource ID, so every literal assigned to i must exist in the app's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent and without attaching, so layout_ attributes on the root element are
     * not applied. The caller must add the view to a hierarchy with its own layout parameters.
     */
    @NonNull
    public static DialogArrangeDpadButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; with true and a null parent, the
     * addView call throws NullPointerException. A non-null parent lets the inflater build layout
     * parameters from the root's layout attributes, even though the view is not attached during
     * inflation.
     */
    @NonNull
    public static DialogArrangeDpadButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_arrange_dpad_buttons, parent, false);
        // Attachment is done by hand after inflation, so the root is added as the last child of
        // parent before the binding is validated. A missing child then throws while the root is
        // already inside parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
