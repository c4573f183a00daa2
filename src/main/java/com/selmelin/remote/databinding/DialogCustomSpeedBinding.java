/*
 * Checks that the dialog_custom_speed layout holds seventeen required descendants with the
 * expected widget classes, and returns an instance once all are found. Both inflate methods
 * inflate that layout and pass its root to bind, which searches for each view by numeric ID in
 * turn and throws on the first that is missing.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


/**
 * No constructor is declared, so the implicit public no-argument one is what bind calls.
 */
public final class DialogCustomSpeedBinding {
    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogCustomSpeedBinding bind(@NonNull View rootView) {
        // The chain opens with a Button. i holds each ID before its lookup, so the final throw can
        // name the one that failed.
        int i = 2131230839;
        Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230839);
        if (button != null) {
            i = 2131230882;
            // The only ImageButton in this layout's checks; a plain ImageView under this ID would
            // fail the cast, since an ImageView is not necessarily an ImageButton.
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131230882);
            if (imageButton != null) {
                i = 2131231019;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131231019);
                if (button2 != null) {
                    i = 2131231039;
                    // Eleven Button lookups run from button3 to button13; together with button and
                    // button2, thirteen Buttons are required.
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131231039);
                    if (button3 != null) {
                        i = 2131231040;
                        Button button4 = (Button) ViewBindings.findChildViewById(rootView, 2131231040);
                        if (button4 != null) {
                            i = 2131231041;
                            Button button5 = (Button) ViewBindings.findChildViewById(rootView, 2131231041);
                            if (button5 != null) {
                                i = 2131231042;
                                Button button6 = (Button) ViewBindings.findChildViewById(rootView, 2131231042);
                                if (button6 != null) {
                                    i = 2131231043;
                                    Button button7 = (Button) ViewBindings.findChildViewById(rootView, 2131231043);
                                    if (button7 != null) {
                                        i = 2131231044;
                                        Button button8 = (Button) ViewBindings.findChildViewById(rootView, 2131231044);
                                        if (button8 != null) {
                                            i = 2131231045;
                                            Button button9 = (Button) ViewBindings.findChildViewById(rootView, 2131231045);
                                            if (button9 != null) {
                                                i = 2131231046;
                                                Button button10 = (Button) ViewBindings.findChildViewById(rootView, 2131231046);
                                                if (button10 != null) {
                                                    i = 2131231047;
                                                    Button button11 = (Button) ViewBindings.findChildViewById(rootView, 2131231047);
                                                    if (button11 != null) {
                                                        i = 2131231048;
                                                        Button button12 = (Button) ViewBindings.findChildViewById(rootView, 2131231048);
                                                        if (button12 != null) {
                                                            i = 2131231049;
                                                            // button13 is the last Button. If it alone is
                                                            // missing, all twelve earlier Buttons have been
                                                            // found and the message names its ID.
                                                            Button button13 = (Button) ViewBindings.findChildViewById(rootView, 2131231049);
                                                            if (button13 != null) {
                                                                i = 2131231640;
                                                                // The SeekBar must exist and be a SeekBar; bind
                                                                // reads none of its range or progress.
                                                                SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, 2131231640);
                                                                if (seekBar != null) {
                                                                    i = 2131231811;
                                                                    // Two TextView lookups finish the chain.
                                                                    TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231811);
                                                                    if (textView != null) {
                                                                        i = 2131231949;
                                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, 2131231949);
                                                                        // Reached only after all seventeen lookups returned
                                                                        // non-null.
                                                                        if (textView2 != null) {
                                                                            LinearLayout rootLayout = (LinearLayout) rootView;
                                                                            return new DialogCustomSpeedBinding();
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
        // Any failed lookup ends here, and getResourceName turns the ID in i into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogCustomSpeedBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given parent-based layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCustomSpeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach false so the return value is the layout's own root, which is
        // what bind searches.
        View root = inflater.inflate(R.layout.dialog_custom_speed, parent, false);
        // A true flag requires parent to be non-null. The root is attached before bind runs, so it
        // stays in parent if bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
