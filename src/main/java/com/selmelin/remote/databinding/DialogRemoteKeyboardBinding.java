/*
 * Checks the dialog_remote_keyboard layout. bind looks up 20 child views in a fixed order: a
 * backdrop, 13 Buttons, an EditText display, a keypad container and four TextViews. It throws with
 * the resource name of the first one it cannot find, then requires the root to be a LinearLayout.
 * inflate always inflates unattached, optionally adds the root to parent, then passes that root to
 * bind.
 */
package com.selmelin.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelin.remote.R;
import androidx.viewbinding.ViewBindings;


public final class DialogRemoteKeyboardBinding {

  public static DialogRemoteKeyboardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.backdrop;
      // backdrop is typed TextView, so any TextView subclass also passes, including Button and
      // EditText.
      TextView backdrop = ViewBindings.findChildViewById(rootView, id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      // The 13 Button lookups from cancel_button through sum run one after another. If several are
      // missing, only the earliest in this order is reported.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.del;
      Button del = ViewBindings.findChildViewById(rootView, id);
      if (del == null) {
        break missingId;
      }

      id = R.id.devide;
      Button devide = ViewBindings.findChildViewById(rootView, id);
      if (devide == null) {
        break missingId;
      }

      id = R.id.dot_button;
      Button dotButton = ViewBindings.findChildViewById(rootView, id);
      if (dotButton == null) {
        break missingId;
      }

      id = R.id.equal;
      Button equal = ViewBindings.findChildViewById(rootView, id);
      if (equal == null) {
        break missingId;
      }

      id = R.id.func;
      Button func = ViewBindings.findChildViewById(rootView, id);
      if (func == null) {
        break missingId;
      }

      id = R.id.multiple;
      Button multiple = ViewBindings.findChildViewById(rootView, id);
      if (multiple == null) {
        break missingId;
      }

      id = R.id.percent;
      Button percent = ViewBindings.findChildViewById(rootView, id);
      if (percent == null) {
        break missingId;
      }

      id = R.id.point;
      Button point = ViewBindings.findChildViewById(rootView, id);
      if (point == null) {
        break missingId;
      }

      id = R.id.sign;
      Button sign = ViewBindings.findChildViewById(rootView, id);
      if (sign == null) {
        break missingId;
      }

      // R.id fields keep the resource name exactly as written, including its casing. Renaming
      // singleDel in the layout means changing this reference too.
      id = R.id.singleDel;
      Button singleDel = ViewBindings.findChildViewById(rootView, id);
      if (singleDel == null) {
        break missingId;
      }

      id = R.id.subtract;
      Button subtract = ViewBindings.findChildViewById(rootView, id);
      if (subtract == null) {
        break missingId;
      }

      id = R.id.sum;
      Button sum = ViewBindings.findChildViewById(rootView, id);
      if (sum == null) {
        break missingId;
      }

      id = R.id.text_display;
      // text_display must be an EditText, while the ui_ views below only need to be TextViews.
      EditText textDisplay = ViewBindings.findChildViewById(rootView, id);
      if (textDisplay == null) {
        break missingId;
      }

      id = R.id.keypad_container;
      // keypad_container is a separate lookup from the keys. bind checks each key on its own, not
      // whether it sits inside this container.
      LinearLayout keypadContainer = ViewBindings.findChildViewById(rootView, id);
      if (keypadContainer == null) {
        break missingId;
      }

      id = R.id.keyboard_title;
      TextView keyboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (keyboardTitle == null) {
        break missingId;
      }

      id = R.id.ui_initial_value;
      TextView uiInitialValue = ViewBindings.findChildViewById(rootView, id);
      if (uiInitialValue == null) {
        break missingId;
      }

      id = R.id.ui_secondary_value;
      TextView uiSecondaryValue = ViewBindings.findChildViewById(rootView, id);
      if (uiSecondaryValue == null) {
        break missingId;
      }

      id = R.id.ui_symbol;
      TextView uiSymbol = ViewBindings.findChildViewById(rootView, id);
      if (uiSymbol == null) {
        break missingId;
      }

      // Cast only after all 20 lookups have passed, so a root that is not a LinearLayout is
      // reported after any missing view.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new DialogRemoteKeyboardBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogRemoteKeyboardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogRemoteKeyboardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent may be null only when attachToParent is false. addView runs before bind, so the root
    // can already be attached when bind throws.
    View root = inflater.inflate(R.layout.dialog_remote_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
