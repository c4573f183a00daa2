/*
 * Checks that a remote plugin card holds two buttons, an enable switch and five text labels, then
 * returns a binding. Both inflate paths inflate item_remote_plugin_card, add it to the parent only
 * on request, and finish in bind. bind checks the eight IDs in a fixed order and names the first
 * missing one in a NullPointerException. The root must be a LinearLayout.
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
import androidx.appcompat.widget.SwitchCompat;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class ItemRemotePluginCardBinding {
  @NonNull
  public static ItemRemotePluginCardBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_connect_plugin;
      Button btnConnectPlugin = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectPlugin == null) {
        break missingId;
      }

      id = R.id.btn_plugin_settings;
      Button btnPluginSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPluginSettings == null) {
        break missingId;
      }

      id = R.id.switch_plugin_enabled;
      // The switch must be a SwitchCompat or one of its subclasses. A platform Switch is not one,
      // and would throw ClassCastException on this assignment.
      SwitchCompat switchPluginEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchPluginEnabled == null) {
        break missingId;
      }

      id = R.id.tv_plugin_name;
      TextView tvPluginName = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginName == null) {
        break missingId;
      }

      id = R.id.tv_plugin_status_desc;
      TextView tvPluginStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginStatusDesc == null) {
        break missingId;
      }

      id = R.id.tv_plugin_status_text;
      TextView tvPluginStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginStatusText == null) {
        break missingId;
      }

      id = R.id.tv_plugin_status_title;
      TextView tvPluginStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_plugin_version;
      TextView tvPluginVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvPluginVersion == null) {
        break missingId;
      }

      // The cast runs only after all eight lookups have passed. A root that is, for example, a
      // FrameLayout still gets a full child check before failing.
      LinearLayout rootView2 = (LinearLayout) rootView;

      // The views found above are not passed to the constructor; success simply means the card
      // layout is complete.
      return new ItemRemotePluginCardBinding();
    }
    // getResourceName returns package, type and entry, e.g.
    // "com.selmelin.remote:id/tv_plugin_version" if that label is the first one missing.
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemRemotePluginCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemotePluginCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. With attachToRoot false, the inflater returns the
    // card root itself.
    View root = inflater.inflate(R.layout.item_remote_plugin_card, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent. The card is added before bind, so a bind
      // failure leaves it attached.
      parent.addView(root);
    }
    return bind(root);
  }
}
