/*
 * Checks that a running-process row holds two image buttons, a checkbox and four text labels, and
 * that its root is a LinearLayout, then returns a binding. Both inflate overloads inflate
 * item_running_process, optionally add it to a parent, and then call bind. bind tests the seven
 * IDs in a fixed order and throws for the first one it cannot find.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemRunningProcessBinding {
  @NonNull
  public static ItemRunningProcessBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_activate_parental;
      // Both buttons are taken as ImageButton, so a plain Button carrying either ID fails with
      // ClassCastException instead of the missing-view error.
      ImageButton btnActivateParental = ViewBindings.findChildViewById(rootView, id);
      if (btnActivateParental == null) {
        break missingId;
      }

      id = R.id.btn_refresh_parental;
      ImageButton btnRefreshParental = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshParental == null) {
        break missingId;
      }

      id = R.id.cb_select_parental;
      // cb_select_parental must be a CheckBox or one of its subclasses.
      CheckBox cbSelectParental = ViewBindings.findChildViewById(rootView, id);
      if (cbSelectParental == null) {
        break missingId;
      }

      id = R.id.tv_live_ip;
      TextView tvLiveIp = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveIp == null) {
        break missingId;
      }

      id = R.id.tv_live_mac;
      TextView tvLiveMac = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveMac == null) {
        break missingId;
      }

      id = R.id.tv_live_name;
      TextView tvLiveName = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveName == null) {
        break missingId;
      }

      id = R.id.tv_live_vendor;
      TextView tvLiveVendor = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveVendor == null) {
        break missingId;
      }

      // The root type is checked last, after every child is known to exist.
      LinearLayout rootView2 = (LinearLayout) rootView;

      // Presence is the only rule enforced; the views are not kept in the returned binding.
      return new ItemRunningProcessBinding();
    }
    // For example, a missing tv_live_vendor is reported as
    // "com.selmelin.remote:id/tv_live_vendor".
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemRunningProcessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRunningProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params. The returned root is the row, which bind
    // expects.
    View root = inflater.inflate(R.layout.item_running_process, parent, false);
    if (attachToParent) {
      // The row is attached before bind, so a thrown bind error leaves it in the parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
