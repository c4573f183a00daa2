/*
 * Checks that the dialog_clean_your_tv layout holds twenty required descendants, each castable to
 * its widget class, and returns an instance once all are found. Both inflate methods inflate that
 * layout and pass its root to bind. bind looks the views up by numeric ID one at a time, each
 * inside the previous one's null check, so the first missing view ends the search and is the one
 * reported.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


/**
 * Declares no constructor, so the compiler supplies a public no-argument one, which bind uses.
 */
public final class DialogCleanYourTvBinding {
    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogCleanYourTvBinding bind(@NonNull View rootView) {
        // Here the first lookup is a Button. i starts with its ID, so a failure at the very first
        // step is reported like any other.
        int i = 2131230858;
        Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230858);
        if (button != null) {
            i = 2131230871;
            // The ImageView is the second check, so a layout missing only it fails right after the
            // first Button is found.
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131230871);
            if (imageView != null) {
                i = 2131230946;
                // Three Button lookups in a row start here; with the first lookup, four Buttons
                // are required in all.
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230946);
                if (button2 != null) {
                    i = 2131230974;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131230974);
                    if (button3 != null) {
                        i = 2131231022;
                        Button button4 = (Button) ViewBindings.findChildViewById(rootView, 2131231022);
                        if (button4 != null) {
                            i = 2131231144;
                            // Six CheckBox lookups follow in turn. If, say, the fourth is missing,
                            // i holds that fourth CheckBox ID when the throw runs, and the fifth
                            // and sixth are never searched for.
                            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231144);
                            if (checkBox != null) {
                                i = 2131231145;
                                CheckBox checkBox2 = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231145);
                                if (checkBox2 != null) {
                                    i = 2131231146;
                                    CheckBox checkBox3 = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231146);
                                    if (checkBox3 != null) {
                                        i = 2131231147;
                                        CheckBox checkBox4 = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231147);
                                        if (checkBox4 != null) {
                                            i = 2131231148;
                                            CheckBox checkBox5 = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231148);
                                            if (checkBox5 != null) {
                                                i = 2131231149;
                                                CheckBox checkBox6 = (CheckBox) ViewBindings.findChildViewById(rootView, 2131231149);
                                                if (checkBox6 != null) {
                                                    i = 2131231437;
                                                    // A single LinearLayout sits between the CheckBoxes
                                                    // and the ProgressBar in the lookup order. If the
                                                    // layout gives this ID another class, the cast
                                                    // throws ClassCastException, not the missing-view
                                                    // error.
                                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231437);
                                                    if (linearLayout != null) {
                                                        i = 2131231586;
                                                        // bind checks only that the ProgressBar exists and
                                                        // has the right class; its visibility and progress
                                                        // play no part.
                                                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231586);
                                                        if (progressBar != null) {
                                                            i = 2131231814;
                                                            // Seven TextView lookups close the chain, making
                                                            // twenty views checked in all.
                                                            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231814);
                                                            if (textView != null) {
                                                                i = 2131231815;
                                                                TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231815);
                                                                if (textView2 != null) {
                                                                    i = 2131231816;
                                                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231816);
                                                                    if (textView3 != null) {
                                                                        i = 2131231874;
                                                                        TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231874);
                                                                        if (textView4 != null) {
                                                                            i = 2131231875;
                                                                            TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, 2131231875);
                                                                            if (textView5 != null) {
                                                                                i = 2131231876;
                                                                                TextView textView6 = (TextView) ViewBindings.findChildViewById(rootView, 2131231876);
                                                                                if (textView6 != null) {
                                                                                    i = 2131231940;
                                                                                    TextView textView7 = (TextView) ViewBindings.findChildViewById(rootView, 2131231940);
                                                                                    // Entered only when the seventh TextView, the last
                                                                                    // lookup, was found.
                                                                                    if (textView7 != null) {
                                                                                        ScrollView rootScrollView = (ScrollView) rootView;
                                                                                        return new DialogCleanYourTvBinding();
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
        // Reached from any failed lookup; the message gives the resource name of the ID in i
        // rather than the bare number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogCleanYourTvBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the inflated root is not attached and gets no parent-supplied layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCleanYourTvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach stays false here so the inflater returns the layout's own root, which is the view
        // bind is written to search.
        View root = inflater.inflate(R.layout.dialog_clean_your_tv, parent, false);
        // With attachToParent true, parent must not be null, because addView is called on it.
        if (attachToParent) {
            // The root joins parent before bind runs, so a failing bind leaves it attached.
            parent.addView(root);
        }
        return bind(root);
    }
}
