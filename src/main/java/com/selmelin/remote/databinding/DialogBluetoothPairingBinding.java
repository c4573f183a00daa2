/*
 * Checks that the dialog_bluetooth_pairing layout holds nine required descendants, each of the
 * expected widget class, before returning an instance. Both inflate methods inflate the layout and
 * hand its root to bind, which looks the views up by numeric ID in a fixed order and stops at the
 * first one missing.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogBluetoothPairingBinding {
    // Every required child view must be present; otherwise the first missing one is reported.
    @NonNull
    public static DialogBluetoothPairingBinding bind(@NonNull View rootView) {
        // i is moved to each ID before its lookup. If the SwitchCompat lookup, the eighth, returns
        // null, the throw reports the SwitchCompat's ID.
        int i = 2131230870;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131230870);
        if (imageButton != null) {
            i = 2131230899;
            Button button = (Button) ViewBindings.findChildViewById(rootView, 2131230899);
            if (button != null) {
                i = 2131230945;
                Button button2 = (Button) ViewBindings.findChildViewById(rootView, 2131230945);
                if (button2 != null) {
                    i = 2131230976;
                    Button button3 = (Button) ViewBindings.findChildViewById(rootView, 2131230976);
                    if (button3 != null) {
                        i = 2131231217;
                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231217);
                        if (linearLayout != null) {
                            i = 2131231393;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231393);
                            if (linearLayout2 != null) {
                                i = 2131231395;
                                LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131231395);
                                if (linearLayout3 != null) {
                                    i = 2131231719;
                                    // SwitchCompat comes from AndroidX AppCompat, so the layout
                                    // must declare that class, or a subclass, under this ID for
                                    // the cast to succeed.
                                    SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, 2131231719);
                                    if (switchCompat != null) {
                                        i = 2131231793;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131231793);
                                        // Entered only after all nine lookups returned non-null.
                                        if (textView != null) {
                                            LinearLayout rootLayout = (LinearLayout) rootView;
                                            return new DialogBluetoothPairingBinding();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from the resource name of whichever ID i held when a lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBluetoothPairingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the returned view is the layout root that bind expects,
        // not parent.
        View root = inflater.inflate(R.layout.dialog_bluetooth_pairing, parent, false);
        // A true attachToParent needs a non-null parent, and the root is added before bind checks
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
