/*
 * Checks the dialog_select_tv_ip layout. bind requires five child views (an ImageButton, a Button,
 * a LinearLayout, an EditText and a title TextView) under a LinearLayout root, and it throws
 * naming the first one it cannot find. inflate inflates the layout, attaches it to parent only
 * when asked, then runs the same check.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogSelectTvIpBinding {

  public static DialogSelectTvIpBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tv_ip_close;
      // tv_ip_close must be an ImageButton or subclass. ImageButton extends ImageView, so a Button
      // with this ID fails the cast.
      ImageButton tvIpClose = ViewBindings.findChildViewById(rootView, id);
      if (tvIpClose == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.tv_ip_layout;
      LinearLayout tvIpLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvIpLayout == null) {
        break missingId;
      }

      id = R.id.ip_address;
      // ip_address must be an EditText. bind checks only the view's presence and type, never the
      // text it holds.
      EditText ipAddress = ViewBindings.findChildViewById(rootView, id);
      if (ipAddress == null) {
        break missingId;
      }

      id = R.id.tv_ip_title;
      TextView tvIpTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIpTitle == null) {
        break missingId;
      }

      // Cast after all five lookups, so a missing view is reported before a wrong root type.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogSelectTvIpBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogSelectTvIpBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogSelectTvIpBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached. parent must be non-null if attachToParent is true, because addView is
    // called on it before bind runs.
    View root = inflater.inflate(R.layout.dialog_select_tv_ip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
