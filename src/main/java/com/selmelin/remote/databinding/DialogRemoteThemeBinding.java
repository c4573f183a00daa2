/*
 * Checks that the dialog_remote_theme layout has its three required views (an ImageView, a Button
 * and a LinearLayout) under a LinearLayout root. bind throws naming the first view it cannot find.
 * inflate inflates the layout, optionally attaches it, and passes the root to bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRemoteThemeBinding {

  public static DialogRemoteThemeBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.theme_cancel;
      // theme_cancel is looked up as an ImageView, so ImageButton or any other ImageView subclass
      // also passes.
      ImageView themeCancel = ViewBindings.findChildViewById(rootView, id);
      if (themeCancel == null) {
        break missingId;
      }

      id = R.id.btn_apply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.theme_presets;
      // theme_presets only has to be a LinearLayout. What it contains is not checked.
      LinearLayout themePresets = ViewBindings.findChildViewById(rootView, id);
      if (themePresets == null) {
        break missingId;
      }

      // Checked last, after all three lookups, so missing views are reported before a wrong root
      // type.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRemoteThemeBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRemoteThemeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRemoteThemeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because addView below is called on it.
    View root = inflater.inflate(R.layout.dialog_remote_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
