/*
 * Checks that the dialog_crash_log layout holds twelve required descendants with the expected
 * widget classes, and returns an instance once they are all found. Both inflate methods inflate
 * that layout and pass its root to bind, which looks the views up by numeric ID in a fixed nested
 * order and throws on the first one missing.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * No constructor is declared, so bind uses the implicit public no-argument one.
 */
public final class DialogCrashLogBinding {
    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogCrashLogBinding bind(@NonNull View rootView) {
        // i tracks the ID being looked up. For example, if the ProgressBar lookup, the seventh,
        // returns null, i holds the ProgressBar ID at the throw.
        int i = 2131230865;
        Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230865);
        if (button != null) {
            i = 2131230872;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131230872);
            if (imageView != null) {
                i = 2131230890;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230890);
                if (button2 != null) {
                    i = 2131231036;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131231036);
                    if (button3 != null) {
                        i = 2131231401;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231401);
                        if (linearLayout != null) {
                            i = 2131231426;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231426);
                            if (linearLayout2 != null) {
                                i = 2131231588;
                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231588);
                                if (progressBar != null) {
                                    i = 2131231644;
                                    // This ScrollView is a descendant found by ID, separate from
                                    // the root view passed in; bind requires it to exist and be a
                                    // ScrollView.
                                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, 2131231644);
                                    if (scrollView != null) {
                                        i = 2131231803;
                                        // Four TextView lookups end the chain, so twelve views are
                                        // checked in all.
                                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231803);
                                        if (textView != null) {
                                            i = 2131231804;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231804);
                                            if (textView2 != null) {
                                                i = 2131231805;
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, 2131231805);
                                                if (textView3 != null) {
                                                    i = 2131231806;
                                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(rootView, 2131231806);
                                                    if (textView4 != null) {
                                                        LinearLayout rootLayout = (LinearLayout) rootView;
                                                        return new DialogCrashLogBinding();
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
        // Any failed lookup lands here with i holding its ID, which is turned into a readable
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogCrashLogBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCrashLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is false so the inflater returns the layout root, which is the view bind
        // searches.
        View root = inflater.inflate(R.layout.dialog_crash_log, parent, false);
        // A true flag requires a non-null parent, and the root is attached before bind has checked
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
