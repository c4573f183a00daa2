/*
 * Checks the dialog_remote_update layout. bind looks up 11 child views in a fixed order and throws
 * naming the first one it cannot find; part-way through the lookups it also requires the root to
 * be a LinearLayout. inflate inflates the layout unattached, adds it to parent only when asked,
 * then passes the root to bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRemoteUpdateBinding {

  public static DialogRemoteUpdateBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.update_cancel;
      Button updateCancel = ViewBindings.findChildViewById(rootView, id);
      if (updateCancel == null) {
        break missingId;
      }

      id = R.id.btn_deploy;
      Button btnDeploy = ViewBindings.findChildViewById(rootView, id);
      if (btnDeploy == null) {
        break missingId;
      }

      // This cast sits after the first two lookups. A root that is not a LinearLayout throws
      // ClassCastException before update_layout and the later views are checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.update_layout;
      LinearLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      id = R.id.update_progress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.logs_scroll;
      // logs is looked up on its own even if it is nested inside logs_scroll, because each lookup
      // searches the descendants of the root's children, not only the direct children.
      ScrollView logsScroll = ViewBindings.findChildViewById(rootView, id);
      if (logsScroll == null) {
        break missingId;
      }

      id = R.id.logs;
      TextView logs = ViewBindings.findChildViewById(rootView, id);
      if (logs == null) {
        break missingId;
      }

      id = R.id.update_title;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.use_admin;
      // The four use_admin views all only need to be TextViews.
      TextView useAdmin = ViewBindings.findChildViewById(rootView, id);
      if (useAdmin == null) {
        break missingId;
      }

      id = R.id.use_admin_desc;
      TextView useAdminDesc = ViewBindings.findChildViewById(rootView, id);
      if (useAdminDesc == null) {
        break missingId;
      }

      id = R.id.use_admin_info;
      TextView useAdminInfo = ViewBindings.findChildViewById(rootView, id);
      if (useAdminInfo == null) {
        break missingId;
      }

      id = R.id.use_admin_switch;
      // use_admin_switch is typed TextView, so a Switch or other CompoundButton also passes, since
      // those extend TextView.
      TextView useAdminSwitch = ViewBindings.findChildViewById(rootView, id);
      if (useAdminSwitch == null) {
        break missingId;
      }

      return new DialogRemoteUpdateBinding();
    }
    // getResourceName gives the "package:id/name" form, e.g. "com.selmelin.remote:id/logs" when
    // logs is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRemoteUpdateBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRemoteUpdateBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false, so this is the layout's root; addView below attaches it
    // before bind runs.
    View root = inflater.inflate(R.layout.dialog_remote_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
