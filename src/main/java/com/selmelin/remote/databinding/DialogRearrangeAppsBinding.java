/*
 * Checks the dialog_rearrange_apps layout. bind requires five child views (a delete ImageView,
 * cancel and confirm Buttons, a RecyclerView and a title TextView) plus a LinearLayout root, and
 * it throws naming the first missing ID in lookup order. inflate inflates the layout, attaches it
 * to parent if asked, then runs the same check.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRearrangeAppsBinding {

  public static DialogRearrangeAppsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_delete;
      // btn_delete is looked up as an ImageView, so any subclass also passes, ImageButton
      // included.
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.rearrange_apps;
      // The RecyclerView is only checked for presence and type. bind sets no adapter or layout
      // manager on it.
      RecyclerView rearrangeApps = ViewBindings.findChildViewById(rootView, id);
      if (rearrangeApps == null) {
        break missingId;
      }

      id = R.id.apps_title;
      TextView appsTitle = ViewBindings.findChildViewById(rootView, id);
      if (appsTitle == null) {
        break missingId;
      }

      // Checked after every lookup, so missing views are reported before a wrong root type.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRearrangeAppsBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRearrangeAppsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRearrangeAppsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_rearrange_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
