/*
 * Checks and inflates the d-pad mode popup, whose four mode entries (magic, mouse, nav, text) each
 * need a row layout, an icon text and a label text. inflate creates the tree from the layout
 * resource and passes its root to bind. bind verifies all twelve children in order and throws
 * NullPointerException carrying the resource name of the first one absent.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.selmelin.remote.R;

public final class PopupDpadModesBinding {
  /**
   * Lookups go through all four rows first, then the icons, then the labels. So if a mode's row
   * and its label are both missing, the row's id is the one reported.
   */
  public static PopupDpadModesBinding bind(final View rootView) {
    // Each required child view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = 2131231351;
      LinearLayout btnModeMagic = ViewBindings.findChildViewById(rootView, id);
      if (btnModeMagic == null) {
        break missingId;
      }

      id = 2131231352;
      LinearLayout btnModeMouse = ViewBindings.findChildViewById(rootView, id);
      if (btnModeMouse == null) {
        break missingId;
      }

      id = 2131231353;
      LinearLayout btnModeNav = ViewBindings.findChildViewById(rootView, id);
      if (btnModeNav == null) {
        break missingId;
      }

      id = 2131231354;
      LinearLayout btnModeText = ViewBindings.findChildViewById(rootView, id);
      if (btnModeText == null) {
        break missingId;
      }

      id = 2131231363;
      TextView iconMagic = ViewBindings.findChildViewById(rootView, id);
      if (iconMagic == null) {
        break missingId;
      }

      id = 2131231364;
      TextView iconMouse = ViewBindings.findChildViewById(rootView, id);
      if (iconMouse == null) {
        break missingId;
      }

      id = 2131231365;
      TextView iconNav = ViewBindings.findChildViewById(rootView, id);
      if (iconNav == null) {
        break missingId;
      }

      id = 2131231366;
      TextView iconText = ViewBindings.findChildViewById(rootView, id);
      if (iconText == null) {
        break missingId;
      }

      id = 2131231885;
      TextView labelMagic = ViewBindings.findChildViewById(rootView, id);
      if (labelMagic == null) {
        break missingId;
      }

      id = 2131231886;
      TextView labelMouse = ViewBindings.findChildViewById(rootView, id);
      if (labelMouse == null) {
        break missingId;
      }

      id = 2131231887;
      TextView labelNav = ViewBindings.findChildViewById(rootView, id);
      if (labelNav == null) {
        break missingId;
      }

      id = 2131231889;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // As in the other popup bindings, the root must be a LinearLayout or this cast throws
      // ClassCastException.
      LinearLayout rootView_ = (LinearLayout) rootView;
      return new PopupDpadModesBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PopupDpadModesBinding inflate(final LayoutInflater inflater) {
    // No-parent form: the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  public static PopupDpadModesBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the popup root itself. The addView
    // below then attaches it, and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_dpad_modes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
