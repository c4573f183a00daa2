/*
 * Inflates or accepts the launch-app item layout and checks that it holds container_icon,
 * iv_app_icon and tv_app_label, failing at the first one absent. Both inflate overloads go through
 * optional attachment and then into bind. bind also requires the root to be a LinearLayout.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemLaunchAppBinding {
  @NonNull
  public static ItemLaunchAppBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.container_icon;
      FrameLayout containerIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerIcon == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      // The cast sits between the lookups. If container_icon or iv_app_icon is missing, the null
      // check fires before the root type is ever tested.
      LinearLayout rootView2 = (LinearLayout) rootView;

      id = R.id.tv_app_label;
      TextView tvAppLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLabel == null) {
        break missingId;
      }

      // Only presence is checked, so any layout whose root is a LinearLayout and that holds the
      // three IDs binds successfully.
      return new ItemLaunchAppBinding();
    }
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemLaunchAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLaunchAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the item root and not the parent group.
    View root = inflater.inflate(R.layout.item_launch_app, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails on this call, and the view is attached before bind
      // can reject it.
      parent.addView(root);
    }
    return bind(root);
  }
}
