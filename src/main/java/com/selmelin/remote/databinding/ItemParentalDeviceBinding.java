/*
 * Checks that a parental device card holds three buttons, an apps container and four text labels,
 * then returns a binding. Both inflate overloads inflate item_parental_device and pass the root to
 * bind, after adding it to the parent when asked. bind tests the eight IDs in a fixed order and
 * throws for the first one that is missing. The root must be a LinearLayout.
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


public final class ItemParentalDeviceBinding {
  @NonNull
  public static ItemParentalDeviceBinding bind(@NonNull View rootView) {
    // Every required child must exist; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_allow_all;
      Button btnAllowAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowAll == null) {
        break missingId;
      }

      id = R.id.btn_block_all;
      Button btnBlockAll = ViewBindings.findChildViewById(rootView, id);
      if (btnBlockAll == null) {
        break missingId;
      }

      id = R.id.btn_expand;
      Button btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = R.id.container_apps;
      // container_apps must be a LinearLayout or a subclass of it. Any other group class fails
      // this assignment with ClassCastException rather than the missing-view error.
      LinearLayout containerApps = ViewBindings.findChildViewById(rootView, id);
      if (containerApps == null) {
        break missingId;
      }

      id = R.id.tv_blocked_count;
      TextView tvBlockedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockedCount == null) {
        break missingId;
      }

      id = R.id.tv_device_ip;
      TextView tvDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceIp == null) {
        break missingId;
      }

      id = R.id.tv_device_mac;
      TextView tvDeviceMac = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceMac == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // Checked last, so a root of the wrong type is reported only after all eight children are
      // found.
      LinearLayout rootView2 = (LinearLayout) rootView;

      // The binding is created without any of the views found above, so a successful result serves
      // only as proof that the layout is complete.
      return new ItemParentalDeviceBinding();
    }
    // For example, a layout lacking tv_device_mac yields "Missing required view with ID:
    // com.selmelin.remote:id/tv_device_mac".
    String missingId2 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
  }

  @NonNull
  public static ItemParentalDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParentalDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the card root. With true it would return the
    // parent, and bind would then inspect the wrong view.
    View root = inflater.inflate(R.layout.item_parental_device, parent, false);
    if (attachToParent) {
      // attachToParent set true with a null parent ends here in NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
