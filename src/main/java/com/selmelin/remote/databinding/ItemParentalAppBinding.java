/*
 * Checks that a parental-app row holds an icon, a block switch and three text labels, then returns
 * a binding. The inflate overloads inflate item_parental_app, optionally add it to a parent, and
 * call bind. bind stops at the first ID in its list that is not found and names it in the
 * exception. The root must be a LinearLayout.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemParentalAppBinding {
  @NonNull
  public static ItemParentalAppBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_parental_app_icon;
      ImageView ivParentalAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivParentalAppIcon == null) {
        break missingId;
      }

      id = R.id.sw_block_app;
      // This must be a SwitchCompat or one of its subclasses. The platform android.widget.Switch
      // does not extend SwitchCompat, so it would throw ClassCastException here.
      SwitchCompat swBlockApp = ViewBindings.findChildViewById(rootView, id);
      if (swBlockApp == null) {
        break missingId;
      }

      id = R.id.tv_parental_app_label;
      TextView tvParentalAppLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvParentalAppLabel == null) {
        break missingId;
      }

      id = R.id.tv_app_package;
      TextView tvAppPackage = ViewBindings.findChildViewById(rootView, id);
      if (tvAppPackage == null) {
        break missingId;
      }

      id = R.id.tv_app_status;
      TextView tvAppStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAppStatus == null) {
        break missingId;
      }

      // The cast comes after all five lookups. A wrong root type is only detected once every child
      // has been found.
      LinearLayout rootView2 = (LinearLayout) rootView;

      return new ItemParentalAppBinding();
    }
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemParentalAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParentalAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attachment is left to the next step.
    View root = inflater.inflate(R.layout.item_parental_app, parent, false);
    if (attachToParent) {
      // The view is attached before bind, so a failed check still leaves it inside the parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
