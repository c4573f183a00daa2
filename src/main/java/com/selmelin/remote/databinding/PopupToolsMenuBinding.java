/*
 * Verifies and inflates the tools menu popup, which holds eight row layouts, a header title and
 * four text views. inflate creates the view tree from the layout resource and hands the root to
 * bind. bind checks the thirteen ids in sequence and, at the first one not found, throws
 * NullPointerException naming that resource; when all are found it returns a binding.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.selmelin.remote.R;

public final class PopupToolsMenuBinding {
  /**
   * Only four rows have a matching text view checked: about, customize receivers, freeze device
   * and update apps. The remaining rows are checked only as LinearLayouts. The order is not
   * grouped by type; the header sits between the rows, so a missing header is reported before a
   * missing freeze-device row.
   */
  public static PopupToolsMenuBinding bind(final View rootView) {
    // Each required child view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131230850;
      LinearLayout btnAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutApp == null) {
        break missingId;
      }

      id = 2131230863;
      LinearLayout btnCustomizeReceivers = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomizeReceivers == null) {
        break missingId;
      }

      id = 2131230887;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = 2131230980;
      LinearLayout btnFreezeDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnFreezeDevice == null) {
        break missingId;
      }

      id = 2131230986;
      LinearLayout btnUpdateApps = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateApps == null) {
        break missingId;
      }

      id = 2131231012;
      LinearLayout btnVirtualDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnVirtualDevice == null) {
        break missingId;
      }

      id = 2131231035;
      LinearLayout btnHdmiMirror = ViewBindings.findChildViewById(rootView, id);
      if (btnHdmiMirror == null) {
        break missingId;
      }

      id = 2131231069;
      LinearLayout btnPairSmsOps = ViewBindings.findChildViewById(rootView, id);
      if (btnPairSmsOps == null) {
        break missingId;
      }

      id = 2131231103;
      LinearLayout btnPairTools = ViewBindings.findChildViewById(rootView, id);
      if (btnPairTools == null) {
        break missingId;
      }

      id = 2131231998;
      TextView tvAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutApp == null) {
        break missingId;
      }

      id = 2131231999;
      TextView tvCustomizeReceivers = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomizeReceivers == null) {
        break missingId;
      }

      id = 2131232000;
      TextView tvFreezeDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvFreezeDevice == null) {
        break missingId;
      }

      id = 2131232001;
      TextView tvUpdateApps = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateApps == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here even
      // though every child was found.
      LinearLayout rootView_ = (LinearLayout) rootView;
      return new PopupToolsMenuBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PopupToolsMenuBinding inflate(final LayoutInflater inflater) {
    // No-parent form: the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  public static PopupToolsMenuBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the popup root, which bind needs. When
    // attachToParent is true the parent must be non-null, and the root is added to it before bind
    // validates the children.
    View root = inflater.inflate(R.layout.popup_tools_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
