/*
 * Checks that a rearrange-section row holds three buttons and three labels and that its root is a
 * LinearLayout, then returns a binding. Each inflate overload inflates item_rearrange_section,
 * optionally adds it to a parent, and calls bind. bind reports only the first missing ID in its
 * list.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemRearrangeSectionBinding {
  @NonNull
  public static ItemRearrangeSectionBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_section_up;
      // The lookups run up, down, then drag. If both btn_section_up and btn_section_drag are
      // missing, only btn_section_up is named.
      Button btnSectionUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSectionUp == null) {
        break missingId;
      }

      id = R.id.btn_section_down;
      Button btnSectionDown = ViewBindings.findChildViewById(rootView, id);
      if (btnSectionDown == null) {
        break missingId;
      }

      id = R.id.btn_section_drag;
      Button btnSectionDrag = ViewBindings.findChildViewById(rootView, id);
      if (btnSectionDrag == null) {
        break missingId;
      }

      id = R.id.tv_section_count;
      TextView tvSectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionCount == null) {
        break missingId;
      }

      id = R.id.tv_section_icon;
      // tv_section_icon is looked up as a TextView, so an ImageView carrying this ID fails with
      // ClassCastException instead of the missing-view error.
      TextView tvSectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionIcon == null) {
        break missingId;
      }

      id = R.id.tv_section_name;
      TextView tvSectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionName == null) {
        break missingId;
      }

      // The root type is tested only after all six children are found.
      LinearLayout rootView2 = (LinearLayout) rootView;

      return new ItemRearrangeSectionBinding();
    }
    // For example, "com.selmelin.remote:id/btn_section_drag" when only that button is absent.
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemRearrangeSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRearrangeSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the value returned is the section root that bind checks.
    View root = inflater.inflate(R.layout.item_rearrange_section, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }
}
