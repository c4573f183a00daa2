/*
 * Checks that a rearrange-app row holds seven required children and that its root is a
 * LinearLayout, then returns a binding. The inflate overloads inflate item_rearrange_app, attach
 * it to a parent only on request, and then run bind. bind stops at the first ID that is not found
 * in its fixed order.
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


public final class ItemRearrangeAppBinding {
  @NonNull
  public static ItemRearrangeAppBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.container_rearrange_icon;
      FrameLayout containerRearrangeIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerRearrangeIcon == null) {
        break missingId;
      }

      // The cast is placed after the first lookup. A missing container_rearrange_icon is reported
      // as a missing view, and any later problem is only reached once the root type has passed.
      LinearLayout rootView2 = (LinearLayout) rootView;

      id = R.id.iv_rearrange_app_icon;
      ImageView ivRearrangeAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRearrangeAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_drag_handle;
      // Both image views need only be ImageView or one of its subclasses, such as ImageButton.
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.layout_app_info;
      LinearLayout layoutAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppInfo == null) {
        break missingId;
      }

      id = R.id.tv_rearrange_app_label;
      TextView tvRearrangeAppLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRearrangeAppLabel == null) {
        break missingId;
      }

      id = R.id.tv_app_count;
      TextView tvAppCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAppCount == null) {
        break missingId;
      }

      id = R.id.tv_section_header;
      TextView tvSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionHeader == null) {
        break missingId;
      }

      // All seven lookups must succeed to reach this point. Only the first failure is ever
      // reported, so fixing one ID can reveal the next.
      return new ItemRearrangeAppBinding();
    }
    // For example, a layout lacking only tv_section_header produces
    // "com.selmelin.remote:id/tv_section_header".
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemRearrangeAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRearrangeAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to build layout params. Attachment is done separately so
    // that bind receives the row root.
    View root = inflater.inflate(R.layout.item_rearrange_app, parent, false);
    if (attachToParent) {
      // Attachment happens before bind. If bind throws, the row is still left in the parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
